package com.jh.contact.domain;

import java.io.Serializable;

/**
 * Data a caller hands to the chat screen when it opens it.
 */
public class InitializedData implements Serializable {
}

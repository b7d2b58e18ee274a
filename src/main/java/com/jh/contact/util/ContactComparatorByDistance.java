/*
 * Integer.compare on getDistance sorts in ascending order without the overflow a subtraction could
 * hit.
 */
package com.jh.contact.util;

import com.jh.contact.domain.ContactDTO;

import java.util.Comparator;

/**
 * Nearest contact first.
 */
public class ContactComparatorByDistance implements Comparator<ContactDTO> {

	@Override
	public int compare(ContactDTO lhs, ContactDTO rhs) {
		return Integer.compare(lhs.getDistance(), rhs.getDistance());
	}
}

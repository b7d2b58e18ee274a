package com.jh.redpaperinterface.constants;

/**
 * Constants shared by the red-envelope component and the code that looks it up.
 */
public class RedpaperConstants {

    /** The red-envelope component's name in the ImplerControl registry. */
    public static final String REDPAPERCOMPONENTNAME = "redpaper";
}

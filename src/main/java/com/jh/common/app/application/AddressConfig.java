package com.jh.common.app.application;

/**
 * The services' base addresses, by key, from the app's settings.
 */
public class AddressConfig {

    private static final AddressConfig INSTANCE = new AddressConfig();

    public static AddressConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null when app.properties has no such key; needs AppSystem.setContext first.
     */
    public String getAddress(String key) {
        return AppSystem.getInstance().getSetting(key);
    }

    public String getCBCAddress() {
        return getAddress("CBCAddress");
    }
}

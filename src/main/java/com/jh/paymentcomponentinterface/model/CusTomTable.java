package com.jh.paymentcomponentinterface.model;

/**
 * A link to a web page: its address and title.
 */
public class CusTomTable {

    /**
     * Plain holder: hrefUrl is the page's address, name its title.
     */
    private String hrefUrl;
    private String name;

    public String getHrefUrl() {
        return hrefUrl;
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public void setName(String name) {
        this.name = name;
    }
}

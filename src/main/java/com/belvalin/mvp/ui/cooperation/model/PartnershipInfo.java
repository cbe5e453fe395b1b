package com.belvalin.mvp.ui.cooperation.model;

/**
 * What a partner fills in on the partnership form.
 */
public class PartnershipInfo {
    public String website = "";
    public String email = "";
    public String phone = "";
    public String whatsapp = "";

    private PartnershipInfo() {
    }

    public static PartnershipInfo create() {
        return new PartnershipInfo();
    }
}

package com.prisazo.phonenumberlookup.bean;

/**
 * A country as shown in the country pickers: its name, its calling code (country_code) and its
 * ISO 3166 code. Not stored.
 */
public class CountryCode {

    public String country_code;
    private String country_name;
    private String iso_code;

    public CountryCode() {
    }

    public CountryCode(String country_name, String country_code, String iso_code) {
        this.country_name = country_name;
        this.country_code = country_code;
        this.iso_code = iso_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getIso_code() {
        return iso_code;
    }
}

/*
 * Holds the address and short address name found for a map point; both have setters and stay null
 * until filled.
 */
package net.dorlevik.etrip.vo;

/**
 * The address found for a map point (reverse geocode).
 */
public class SerchAddress {
    private String address;
    private String addressName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}

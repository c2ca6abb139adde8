// Stand-in for the Baidu SDK class BDLocation: one location fix (BD-09) with the address parts LocationClient fills in.
package com.baidu.location;

/**
 * Holds one fix's coordinates, accuracy radius and address parts; only latitude and longitude have
 * setters, so LocationClient fills the other fields directly.
 */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String city;
    String addrStr;
    String street;
    String locationDescribe;
    String buildingName;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        radius = other.radius;
        city = other.city;
        addrStr = other.addrStr;
        street = other.street;
        locationDescribe = other.locationDescribe;
        buildingName = other.buildingName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getStreet() {
        return street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getBuildingName() {
        return buildingName;
    }
}

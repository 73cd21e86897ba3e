/*
 * Mutable holder for a location or POI result. Because it is serialized by field name, each
 * private field name is the key the React Native side reads, and renaming a field changes that
 * key. Several fields have only setters, but reflection-based serialization reads fields directly,
 * so their values are still sent.
 */
package com.norbevo.map.bean;

/**
 * 定位/POI结果，经Gson按字段名交给RN
 */
public class ResponseBeanGetLocation {
    /**
     * Coordinates are primitive doubles, so an unset position reads as 0.0 rather than null.
     */
    private double longitude;
    private double latitude;
    private float accuracy;
    private String address;
    private String province;
    private String city;
    private String district;
    private String road;
    private String netType;
    private String operatorType;
    private String errorMessage;
    /**
     * A primitive, so a result whose code was never set carries 0, while unset string fields stay
     * null.
     */
    private int errorCode;
    private String provider;
    private String title;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

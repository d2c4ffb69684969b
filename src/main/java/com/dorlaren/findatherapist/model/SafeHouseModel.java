package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

/**
 * One safehouse of a search reply. ID is the server's row id; SafehouseID is the number shown as
 * "SH-<SafehouseID>". The text fields hold "NULL" where the server has no value, so the screens
 * read them as strings, the coordinates included.
 */
public class SafeHouseModel {
    @SerializedName("ID")
    private int ID;

    @SerializedName("SafehouseID")
    private String SafehouseID;

    @SerializedName("City")
    private String City;

    @SerializedName("State")
    private String State;

    @SerializedName("Zip")
    private String Zip;

    @SerializedName("County")
    private String County;

    @SerializedName("BedsAvailability")
    private String BedsAvailability;

    @SerializedName("NoOfbeds")
    private String NoOfbeds;

    @SerializedName("AgesServed")
    private String AgesServed;

    @SerializedName("GenderServed")
    private String GenderServed;

    @SerializedName("ServiceType")
    private String ServiceType;

    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("Longitude")
    private String Longitude;

    @SerializedName("Phoneno")
    private String Phoneno;

    public int getID() {
        return ID;
    }

    public String getSafehouseID() {
        return SafehouseID;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getZip() {
        return Zip;
    }

    public String getCounty() {
        return County;
    }

    public String getBedsAvailability() {
        return BedsAvailability;
    }

    public String getNoOfbeds() {
        return NoOfbeds;
    }

    public String getAgesServed() {
        return AgesServed;
    }

    public String getGenderServed() {
        return GenderServed;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getPhoneno() {
        return Phoneno;
    }
}

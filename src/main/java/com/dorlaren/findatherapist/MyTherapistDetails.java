package com.dorlaren.findatherapist;

import java.io.Serializable;

/**
 * One place for the map screens, handed on as an intent extra. Every value is text; "NULL" stands
 * for a value the server does not have, and a ProfileID of "0" for no profile page. A value never
 * set keeps that meaning, as the result list sets only what a search reply has.
 */
public class MyTherapistDetails implements Serializable {

    private String therapistName = "NULL";
    private String myTherapistID = "NULL";
    private String latitude = "NULL";
    private String longitude = "NULL";
    private String phone = "NULL";
    private String email = "NULL";
    private String profileID = "0";
    private String mobileAvatar = "NULL";
    private String city = "NULL";
    private String state = "NULL";
    private String zip = "NULL";

    public String getTherapistName() {
        return therapistName;
    }

    public void setTherapistName(String therapistName) {
        this.therapistName = therapistName;
    }

    public String getMyTherapistID() {
        return myTherapistID;
    }

    public void setMyTherapistID(String myTherapistID) {
        this.myTherapistID = myTherapistID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getMobileAvatar() {
        return mobileAvatar;
    }

    public void setMobileAvatar(String mobileAvatar) {
        this.mobileAvatar = mobileAvatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}

package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

/**
 * The api/Register post of the three forms. Usertype is 2 (safehouse), 4 (law enforcement) or 5
 * (provider); only a safehouse registration fills Safehouse. Unset fields are left out of the JSON.
 */
public class RegistrationRequest {
    @SerializedName("Usertype")
    private int Usertype;

    @SerializedName("Id")
    private String Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("Address")
    private String Address;

    @SerializedName("City")
    private String City;

    @SerializedName("StateId")
    private String StateId;

    @SerializedName("Zip")
    private String Zip;

    @SerializedName("County")
    private String County;

    @SerializedName("Mobile_Number")
    private String Mobile_Number;

    @SerializedName("Fax_Number")
    private String Fax_Number;

    @SerializedName("Email")
    private String Email;

    @SerializedName("Website_Address")
    private String Website_Address;

    @SerializedName("FEIN_Number")
    private String FEIN_Number;

    @SerializedName("Safehouse")
    private SafeHouse Safehouse;

    @SerializedName("Agency")
    private String Agency;

    @SerializedName("Phone_Number")
    private String Phone_Number;

    public void setUsertype(int usertype) {
        Usertype = usertype;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public void setCounty(String county) {
        County = county;
    }

    public void setMobile_Number(String mobile_Number) {
        Mobile_Number = mobile_Number;
    }

    public void setFax_Number(String fax_Number) {
        Fax_Number = fax_Number;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setWebsite_Address(String website_Address) {
        Website_Address = website_Address;
    }

    public void setFEIN_Number(String fein_Number) {
        FEIN_Number = fein_Number;
    }

    public void setSafehouse(SafeHouse safehouse) {
        Safehouse = safehouse;
    }

    public void setAgency(String agency) {
        Agency = agency;
    }

    public void setPhone_Number(String phone_Number) {
        Phone_Number = phone_Number;
    }
}

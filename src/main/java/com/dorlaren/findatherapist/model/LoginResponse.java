/*
 * Holds a login reply that Gson fills from four JSON keys named by @SerializedName, each with a
 * plain getter and setter. A key missing from the JSON leaves the Java default: 0 for the ints and
 * false for Status.
 */
package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("CompanyId")
    private int CompanyId;

    @SerializedName("Status")
    private boolean Status;

    @SerializedName("UserId")
    private int UserId;

    @SerializedName("Usertype")
    private int Usertype;

    /**
     * This boolean getter uses the is prefix instead of get.
     */
    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getUsertype() {
        return Usertype;
    }

    public void setUsertype(int usertype) {
        Usertype = usertype;
    }
}

package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

/**
 * The login post: the registered mobile number and the one-time code sent to it.
 */
public class LoginRequest {
    @SerializedName("Mobile_Number")
    private String Mobile_Number;

    @SerializedName("OTP")
    private String OTP;

    public void setMobile_Number(String mobile_Number) {
        Mobile_Number = mobile_Number;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }
}

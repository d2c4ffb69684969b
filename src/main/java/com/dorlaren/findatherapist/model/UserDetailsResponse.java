/*
 * Holds the UserName that Gson reads from a JSON reply; it stays null when that key is absent.
 */
package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

public class UserDetailsResponse {
    @SerializedName("UserName")
    private String UserName;

    public String getUserName() {
        return UserName;
    }
}

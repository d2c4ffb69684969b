package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the posts that only succeed or fail. Status stays false when the key is absent.
 */
public class GeneralResponse {
    @SerializedName("Status")
    private boolean Status;

    public boolean isStatus() {
        return Status;
    }
}

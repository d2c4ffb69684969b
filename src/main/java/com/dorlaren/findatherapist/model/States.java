package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

/**
 * One US state. The forms send its Id as the registration's StateId.
 */
public class States {
    @SerializedName("Id")
    private int Id;

    @SerializedName("Name")
    private String Name;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}

package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the "States" array. The list is null when that key is absent.
 */
public class StateResponse {
    @SerializedName("States")
    private List<States> States;

    public List<States> getStates() {
        return States;
    }
}

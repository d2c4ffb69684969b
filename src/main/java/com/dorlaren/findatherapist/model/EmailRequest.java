package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

public class EmailRequest {
    @SerializedName("Message")
    private String Message;

    @SerializedName("Subject")
    private String Subject;

    public void setMessage(String message) {
        Message = message;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }
}

package com.calnevan.kidslocker.network;

/** The server's answer: status 1 when the call succeeded, and an optional message. */
public class GenericResponse {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

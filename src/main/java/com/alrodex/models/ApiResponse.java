package com.alrodex.models;

/**
 * Reply envelope whose data is one object of type T. status is text: "1" ok, "0" error,
 * "-1" token error (see ResponseStatus).
 */
public class ApiResponse<T> {
    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

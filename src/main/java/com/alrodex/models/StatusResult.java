package com.alrodex.models;

/**
 * Reply envelope read for its status and message only; a data key is ignored.
 */
public class StatusResult {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

package com.alrodex.models;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.Serializable;

/**
 * Reply envelope with untyped data. data stays a JsonNode so that its toString() prints JSON
 * again (ServiceBase parses that text into the asked type) and callers can read fields of it.
 */
public class ApiResult implements Serializable {
    private String status;
    private String message;
    private JsonNode data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonNode getData() {
        return data;
    }
}

package com.alrodex;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Parses reply bodies into models on one shared mapper. Keys a model does not know are ignored.
 * Null or unreadable content gives null instead of an exception, so services hand a failed
 * request's null body straight to it.
 */
public class JsonHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T convert(String content, Class<T> type) {
        return read(content, MAPPER.constructType(type));
    }

    public static <T> T convert(String content, TypeReference<T> type) {
        return read(content, MAPPER.getTypeFactory().constructType(type));
    }

    private static <T> T read(String content, JavaType type) {
        if (content == null) return null;
        try {
            return MAPPER.readValue(content, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

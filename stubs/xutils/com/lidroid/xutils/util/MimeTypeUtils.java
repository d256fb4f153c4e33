/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.util;

import java.net.URLConnection;

public class MimeTypeUtils {
    /** The MIME type for the file name's extension, application/octet-stream when unknown. */
    public static String getMimeType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : "application/octet-stream";
    }
}

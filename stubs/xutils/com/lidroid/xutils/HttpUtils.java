/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP over HttpURLConnection, for background threads.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    /** Sends the request; HttpException on a connection failure or an HTTP status of 300 or more. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            params.writeTo(connection);
            int code = connection.getResponseCode();
            if (code >= 300) {
                String message = code + " " + connection.getResponseMessage();
                connection.disconnect();
                throw new HttpException(message);
            }
            return new ResponseStream(connection);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }
}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /** The app only posts. */
    public enum HttpMethod { POST }
}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: no connection, an unsuccessful HTTP status, or a server envelope whose status
 * is not "1" (ServiceBase). Unrelated to IOException and DbException.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.exception;

/**
 * A failed read or write of the local database. Unrelated to IOException and HttpException.
 */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}

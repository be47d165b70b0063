package com.telvetec.wisleapp.util.okgo.exception;

/**
 * A server-side failure (HTTP 404 or 5xx) that the user can only retry later.
 */
public class OkGoException extends Exception {
    public OkGoException(String message) {
        super(message);
    }
}

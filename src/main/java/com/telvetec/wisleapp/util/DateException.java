package com.telvetec.wisleapp.util;

/**
 * A failure the server reported: errno is the body's "errno" or else the HTTP status code, and
 * the message is the body's "message".
 */
public class DateException extends Exception {
    private final String errno;

    public DateException(String errno, String message) {
        super(message);
        this.errno = errno;
    }

    public String getErrno() {
        return errno;
    }
}

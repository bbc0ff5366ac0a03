package com.ralledor.col.cbb.protocol.exception;

/**
 * A communication failure of a protocol proxy, with the proxy's error code.
 */
public class CommException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public CommException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CommException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

package com.elvodex.billing;

/**
 * Thrown by AESObfuscator.unobfuscate when a stored value does not decode to a record of this
 * device.
 */
public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}

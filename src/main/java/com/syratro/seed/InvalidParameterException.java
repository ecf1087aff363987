/*
 * Checked exception that Seed throws for a bad opmode, key, IV or input.
 */
package com.syratro.seed;

public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 0L;
    public InvalidParameterException() {}
    public InvalidParameterException(String msg) { super(msg); }
}

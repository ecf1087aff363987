/*
 * Checked exception that Seed's parse throws for an operation mode it does not handle.
 */
package com.syratro.seed;

public class NotYetImplementedAlgorithmException extends Exception {
    private static final long serialVersionUID = 0L;
    public NotYetImplementedAlgorithmException() {}
    public NotYetImplementedAlgorithmException(String msg) { super(msg); }
}

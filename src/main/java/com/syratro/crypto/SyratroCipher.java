/*
 * Declares a byte-array cipher whose key and IV are set through setters, with encrypt and decrypt
 * on whole buffers, each allowed to throw any Exception.
 */
package com.syratro.crypto;

public interface SyratroCipher {
    public void setKey(byte[] key) throws Exception;
    public void setIV(byte[] iv) throws Exception;
    public byte[] encrypt(byte[] input) throws Exception;
    public byte[] decrypt(byte[] input) throws Exception;
}

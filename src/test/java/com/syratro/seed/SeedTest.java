/*
 * Exercises the Seed cipher through four entry points: its console demo, the SyratroCipher
 * interface, the getInstance/init/doFinal style and a flagged decrypt overload. A fixed key, IV
 * and record give one known CBC ciphertext, so two of these paths are checked against it, and
 * three tests round-trip back to the original input; the last test pins which exception each bad
 * input or transformation raises.
 */
package com.syratro.seed;

import static org.junit.Assert.*;

import com.syratro.crypto.SyratroCipher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.junit.Test;

public class SeedTest {

    private static final byte[] KEY = "1234567890123456".getBytes();
    private static final byte[] RECORD = "Y00001234567890100000004000020071022142013".getBytes();
    private static final byte[] IV = "abcdefghijklmnop".getBytes();
    /**
     * RECORD is 42 bytes; padding rounds it up to 48, which is the 96 hex digits here.
     */
    private static final String CBC_RECORD = "68a2815525e74ec18e68e556092773e17986a61979973ba51b5c0e02e57e7966"
                    + "b35402da6d683953352b3fc88bbe619e";

    private static byte[] hex(String s) {
            // The leading 01 keeps leading zero bytes that BigInteger would drop, e.g. "0001"
            // becomes 01 00 01, and copyOfRange strips that marker byte back to 00 01.
            byte[] b = new BigInteger("01" + s, 16).toByteArray();
            return Arrays.copyOfRange(b, 1, b.length);
    }

    @Test
    public void demoPrintsCipherTextAndRecord() throws Exception {
            PrintStream out = System.out;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            System.setOut(new PrintStream(buffer, true));
            // stdout is restored in finally so a failing demo cannot leave later tests writing
            // into the buffer.
            try {
                    Seed.main(new String[0]);
            } finally {
                    System.setOut(out);
            }
            String s = buffer.toString();
            int decrypted = s.indexOf("Decrypted");
            assertTrue(s.indexOf("Encrypted") < s.indexOf("c2 c2 82 28 06 c2 d4 b9 72 75 94 f0 d9 8b 2c 2f"));
            // Searching from the "Decrypted" label makes sure the record's bytes, its first 16
            // characters here and its last ten below, appear after it rather than only in earlier
            // output.
            assertTrue(s.indexOf("59 30 30 30 30 31 32 33 34 35 36 37 38 39 30 31", decrypted) > 0);
            assertTrue(s.indexOf("31 30 32 32 31 34 32 30 31 33", decrypted) > 0);
    }

    @Test
    public void interfaceEncryptsAndDecryptsInCbc() throws Exception {
            SyratroCipher c = new Seed();
            c.setKey(KEY);
            c.setIV(IV);
            byte[] encrypted = c.encrypt(RECORD);
            assertArrayEquals(hex(CBC_RECORD), encrypted);
            assertArrayEquals(RECORD, c.decrypt(encrypted));
    }

    @Test
    public void getInstanceInitDoFinalInEcbAndCbc() throws Exception {
            byte[] key = new byte[16];
            byte[] block = hex("000102030405060708090a0b0c0d0e0f");
            Seed s = Seed.getInstance("ECB/PKCS5Padding");
            s.init(Cipher.ENCRYPT_MODE, key, null);
            // A full 16-byte block still gains a whole padding block, hence 32 bytes, and only the
            // first block is compared.
            byte[] encrypted = s.doFinal(block);
            assertEquals(32, encrypted.length);
            assertArrayEquals(hex("5ebac6e0054e166819aff1cc6d346cdb"), Arrays.copyOf(encrypted, 16));
            s.init(Cipher.DECRYPT_MODE, key, null);
            assertArrayEquals(block, s.doFinal(encrypted));
            Seed c = Seed.getInstance("SEED/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY, IV);
            assertArrayEquals(hex(CBC_RECORD), c.doFinal(RECORD));
    }

    @Test
    public void decryptWithFlagRemovesPadding() throws Exception {
            Seed s = new Seed();
            s.setKey(KEY);
            s.setIV(KEY);
            // With flag 1 the round trip yields exactly the 42-byte record, padding removed.
            assertArrayEquals(RECORD, s.decrypt(s.encrypt(RECORD), 1));
    }

    @Test
    public void badInputThrows() throws Exception {
            Seed s = new Seed();
            s.setKey(KEY);
            s.setIV(KEY);
            assertThrows(InvalidParameterException.class, () -> s.encrypt(new byte[0]));
            s.setKey(new byte[15]);
            assertThrows(InvalidParameterException.class, () -> s.encrypt(RECORD));
            s.setKey(KEY);
            s.setIV(null);
            assertThrows(InvalidParameterException.class, () -> s.encrypt(RECORD));
            assertThrows(InvalidParameterException.class, () -> s.init(Cipher.WRAP_MODE, KEY, KEY));
            assertThrows(NotYetImplementedAlgorithmException.class, () -> Seed.getInstance("CFB/PKCS5Padding"));
            assertThrows(NoSuchPaddingException.class, () -> Seed.getInstance("ECB/NoPadding"));
    }
}

// Stand-in for KISA's seedx, which no registry serves: it hands each 16-byte block
// to Bouncy Castle's SEED engine. Bouncy Castle keeps its round keys to itself, so
// SeedEncRoundKey keeps the 16 key bytes in the first four words of roundKey.
package org.kisa.seed;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class seedx {

    public static void SeedEncRoundKey(int[] roundKey, byte[] userKey) {
            for(int i = 0; i < 4; i++)
                    roundKey[i] = ((userKey[i*4] & 0xff) << 24) | ((userKey[i*4+1] & 0xff) << 16)
                                | ((userKey[i*4+2] & 0xff) << 8) | (userKey[i*4+3] & 0xff);
    }

    public static void SeedEncrypt(byte[] in, int[] roundKey, byte[] out) {
            process(true, in, roundKey, out);
    }

    public static void SeedDecrypt(byte[] in, int[] roundKey, byte[] out) {
            process(false, in, roundKey, out);
    }

    /**
     * Unlike the real class, which runs its rounds from the precomputed schedule, this rebuilds
     * the key from four words on every block.
     */
    private static void process(boolean encrypt, byte[] in, int[] roundKey, byte[] out) {
            byte[] key = new byte[16];
            for(int i = 0; i < 16; i++)
                    key[i] = (byte)(roundKey[i/4] >>> (24 - (i%4)*8));
            SEEDEngine engine = new SEEDEngine();
            engine.init(encrypt, new KeyParameter(key));
            engine.processBlock(in, 0, out, 0);
    }
}

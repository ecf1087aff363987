/*
 * Wraps the seedx block routines as a 16-byte block cipher with ECB or CBC chaining and PKCS5
 * padding. The constructor parses a transformation string into mode and padding. init checks
 * opmode, key and IV, stores them and derives the round key, and doFinal then picks encryption or
 * decryption from the stored opmode. encrypt and decrypt run init themselves with the key and IV
 * stored by setKey and setIV, so setKey must be called before them. All state lives in instance
 * fields, so one instance holds one key and one direction at a time.
 */
package com.syratro.seed;

import com.syratro.crypto.SyratroCipher;
import com.syratro.util.BytesArrayUtil;
import com.syratro.util.NumberUtil;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;

import org.kisa.seed.seedx;

public class Seed implements SyratroCipher {

    /**
     * BLOCKS_IN_BYTE is also the required key and IV length, and every block the loops process has
     * this size.
     */
    public static int BLOCKS_IN_BIT = 128;
    public static int BLOCKS_IN_BYTE = 16;

    /**
     * parse only ever sets ECB or CBC; CFB and OFB appear only in init's IV check.
     */
    protected final int ECB = 0;           
    protected final int CBC = 1;        
    protected final int CFB = 2;        
    protected final int OFB = 3;        
    protected final int CTR = 4;        
    protected final int PKCS5PADDING = 0;

    /**
     * When parse returns early, mode and padding keep their default 0, which equals ECB and
     * PKCS5PADDING.
     */
    private int mode;
    private int padding;
    private int opmode;
    private byte[] userKey;
    private byte[] iv;
    /**
     * Filled by init from userKey and read by every block call in doEncrypt and doDecrypt.
     */
    private int[] roundKey;

    /**
     * A null transformation falls back to CBC/PKCS5Padding; parse throws for an unknown mode or
     * padding.
     */
    protected Seed(CipherSpi cipherSpi, Provider provider,String transformation)throws Exception {
            if(transformation == null)
                    transformation = "CBC/PKCS5Padding";
            parse(transformation);
    }

    public Seed() throws Exception {this(null,null,"CBC/PKCS5Padding");}

    public Seed(String transformation) throws Exception {this(null,null,transformation);}

    public void setKey(byte[] key) throws Exception{
    	userKey = key;
    }
    public void setIV(byte[] iv) throws Exception{
    	this.iv = iv;
    }
    /**
     * init runs again on every call; in ECB mode it also replaces any IV given to setIV with
     * zeros.
     */
    public byte[] encrypt(byte[] input) throws Exception {
    	init(Cipher.ENCRYPT_MODE, userKey, iv);
    	return doEncrypt(input);
    }
    public byte[] decrypt(byte[] input) throws Exception {
    	init(Cipher.DECRYPT_MODE, userKey, iv);
    	return doDecrypt(input);
    }
    /**
     * Runs the same init as decrypt, then goes through the two-argument doDecrypt.
     */
    public byte[] decrypt(byte[] input, int flag) throws Exception {
    	init(Cipher.DECRYPT_MODE, userKey, iv);
    	return doDecrypt(input, flag);
    }
    public static Seed getInstance(String transformation) throws Exception {
        return new Seed(null,null,transformation);
    }

    public void init(int opmode, byte[] key, byte[] iv) throws Exception {
            // Only ENCRYPT_MODE and DECRYPT_MODE pass; doFinal later branches on the stored value.
            if(opmode != Cipher.ENCRYPT_MODE && opmode != Cipher.DECRYPT_MODE)
                    throw new InvalidParameterException("Invalid opmode value : "+opmode);
            if(key.length != BLOCKS_IN_BYTE)
                    throw new InvalidParameterException("Key length must be 16 bytes");

            // A chaining mode needs a caller IV of exactly 16 bytes, and a null IV is rejected
            // here.
            if(mode == CBC || mode == CFB || mode == OFB) {
                    if(iv == null || iv.length != BLOCKS_IN_BYTE)
                            throw new InvalidParameterException("This mode requires 16 bytes iv");
                    this.iv = iv;
            } else {
                    // ECB gets an all-zero IV, so the encryption loop can still seed outputBlock
                    // from iv without a null check.
                    this.iv = new byte[BLOCKS_IN_BYTE];
                    for(int i = 0; i < this.iv.length;i++)
                            this.iv[i] = 0x00;
            }

            this.opmode = opmode;
            this.userKey = key;
            // The round key is rebuilt on each init, so a new key takes effect only through init.
            roundKey = new int[BLOCKS_IN_BYTE*2];
            seedx.SeedEncRoundKey(roundKey,userKey);
    }

    /**
     * Requires a prior init for roundKey and iv; any opmode other than ENCRYPT_MODE takes the
     * decryption path.
     */
    public byte[] doFinal(byte[] input) throws Exception {
        if(opmode == Cipher.ENCRYPT_MODE)
                return doEncrypt(input);
        return doDecrypt(input);
    }

    private byte[] doEncrypt(byte[] input) throws Exception {
            if(input == null)
                    throw new InvalidParameterException("Input must not be null");
        if(input.length == 0)
                throw new InvalidParameterException("Input data is not specified");		

            // PKCS5 padding: always adds 1..16 bytes holding the pad length
            int outputLength = (input.length / BLOCKS_IN_BYTE + 1) * BLOCKS_IN_BYTE;
            // For 42 bytes of input: 42/16 = 2, so outputLength is (2+1)*16 = 48, and the pad is
            // 16 - 42%16 = 6 bytes of value 6. For 32 bytes the output is 48 and a full block of
            // 16s is added.
            byte paddingValue = (byte)(BLOCKS_IN_BYTE - input.length % BLOCKS_IN_BYTE);
            byte[] tempInput = new byte[outputLength];
            byte[] output = new byte[outputLength];

            System.arraycopy(input,0,tempInput,0,input.length);
            for(int i = 0; i < paddingValue;i++)
                    tempInput[input.length+i] = paddingValue;
	
            int index = 0;
            byte[] inputBlock = new byte[BLOCKS_IN_BYTE];
            byte[] outputBlock = new byte[BLOCKS_IN_BYTE];
            
            // outputBlock starts as the IV, so the first CBC block is XORed with it. After each
            // block it holds the ciphertext just produced, which chains into the next one; ECB
            // skips the XOR, so the seed has no effect there.
            for(int i = 0;i<outputBlock.length;i++)
            	outputBlock[i] = iv[i];
            
        for(int i = 0;i < tempInput.length/BLOCKS_IN_BYTE;i++) {
                index = i*BLOCKS_IN_BYTE;	
                System.arraycopy(tempInput,index,inputBlock,0,BLOCKS_IN_BYTE);

                 if(mode == CBC)
                        for(int j = 0;j<outputBlock.length;j++)
                                inputBlock[j] = (byte)(inputBlock[j] ^ outputBlock[j]);

                // SeedEncrypt overwrites outputBlock, so the ciphertext must be copied into output
                // before the next pass reads it as the chaining value.
                seedx.SeedEncrypt(inputBlock,roundKey,outputBlock);

                System.arraycopy(outputBlock,0,output,index,BLOCKS_IN_BYTE);
            }
            return output;
    }

    private byte[] doDecrypt(byte[] input) throws Exception {
        if(input == null)
        throw new InvalidParameterException("Input must not be null");
    if(input.length == 0)
        throw new InvalidParameterException("Input data is not specified");		
            
            byte[] tempOutput = new byte[input.length];

        int index = 0;

        byte[] inputBlock = new byte[BLOCKS_IN_BYTE];
        byte[] outputBlock = new byte[BLOCKS_IN_BYTE];
        // prevOutput carries the previous ciphertext block for CBC, starting from the IV.
        byte[] prevOutput = new byte[BLOCKS_IN_BYTE];
        byte[] currentOutput = new byte[BLOCKS_IN_BYTE];

        for(int i = 0;i<prevOutput.length;i++)
        	prevOutput[i]=iv[i];
        
        for(int i = 0;i<input.length/BLOCKS_IN_BYTE;i++) {
                index = i*BLOCKS_IN_BYTE;

                System.arraycopy(input,index,inputBlock,0,BLOCKS_IN_BYTE);

                // Each block is decrypted first; CBC then XORs the result with the previous
                // ciphertext.
                seedx.SeedDecrypt(inputBlock,roundKey,currentOutput);
        		if(mode == ECB) {
                    for(int j = 0;j < outputBlock.length;j++)
                    	outputBlock[j] = currentOutput[j];
        		} else if(mode == CBC) {
                    for(int j = 0;j < outputBlock.length; j++) {
                        outputBlock[j] = (byte)(currentOutput[j] ^ prevOutput[j]);
                    	// prevOutput[j] is read on the line above before it is replaced with this
                    	// block's ciphertext byte, so the next block chains on the right value.
                    	prevOutput[j] = inputBlock[j];
                    }
        		}
                System.arraycopy(outputBlock,0,tempOutput,index,BLOCKS_IN_BYTE);
        }

        // the last byte holds the padding length
        int outputLength = input.length-tempOutput[tempOutput.length-1];
        // With a 48-byte input whose last decrypted byte is 6, outputLength is 42 and the 6 pad
        // bytes are dropped.
        byte[] output = new byte[outputLength];

        System.arraycopy(tempOutput, 0, output, 0, outputLength);

        return output;
    }    
    
    
    /**
     * Same block loop and padding removal as the one-argument doDecrypt.
     */
    private byte[] doDecrypt(byte[] input, int flag) throws Exception {
        if(input == null)
                throw new InvalidParameterException("Input must not be null");
        if(input.length == 0)
                throw new InvalidParameterException("Input data is not specified");		
            
            byte[] tempOutput = new byte[input.length];

        int index = 0;

        byte[] inputBlock = new byte[BLOCKS_IN_BYTE];
        byte[] outputBlock = new byte[BLOCKS_IN_BYTE];
        byte[] prevOutput = new byte[BLOCKS_IN_BYTE];
        byte[] currentOutput = new byte[BLOCKS_IN_BYTE];

        for(int i = 0;i<prevOutput.length;i++)
        	prevOutput[i]=iv[i];
        
        for(int i = 0;i<input.length/BLOCKS_IN_BYTE;i++) {
                index = i*BLOCKS_IN_BYTE;

                System.arraycopy(input,index,inputBlock,0,BLOCKS_IN_BYTE);

                seedx.SeedDecrypt(inputBlock,roundKey,currentOutput);
        		// ECB copies the decrypted block unchanged.
        		if(mode == ECB) {
                    for(int j = 0;j < outputBlock.length;j++)
                    	outputBlock[j] = currentOutput[j];
        		} else if(mode == CBC) {
                    // Same per-byte order as the other method: XOR with the old prevOutput, then
                    // store the current ciphertext byte.
                    for(int j = 0;j < outputBlock.length; j++) {
                        outputBlock[j] = (byte)(currentOutput[j] ^ prevOutput[j]);
                    	prevOutput[j] = inputBlock[j];
                    }
        		}
                System.arraycopy(outputBlock,0,tempOutput,index,BLOCKS_IN_BYTE);
        }

        // the last byte holds the padding length
        int outputLength = input.length-tempOutput[tempOutput.length-1];
        // The output is the input length minus the value of the last decrypted byte.
        byte[] output = new byte[outputLength];

        System.arraycopy(tempOutput, 0, output, 0, outputLength);

        return output;
    }    
    
    
    
    private void parse(String transformation) throws Exception {
            // Accepts mode alone, mode/padding, or a three-part form.
            String s[] = BytesArrayUtil.parse(transformation,"/");
            // With three tokens the first is dropped, keeping mode and padding.
            if(s.length == 3) s = new String[] {s[1], s[2]};

            if(s.length != 1 && s.length != 2)
                    return;
            // The comparisons are case-sensitive, so "cbc" throws
            // NotYetImplementedAlgorithmException.
            if(s[0].equals("ECB")) mode = ECB;
            else if(s[0].equals("CBC")) mode = CBC;
            else throw new NotYetImplementedAlgorithmException("Not yet implemented operation mode : "+s[0]);
            // With a single token only the mode is set and padding keeps its default.
            if(s.length == 2) {
                    if(s[1].equals("PKCS5Padding")) padding = PKCS5PADDING;
                    else throw new NoSuchPaddingException("No such padding method : "+s[1]);
            }
    }

    /**
     * Runs an ECB round trip on 42 bytes of sample data. The IV passed to init is ignored in ECB
     * and replaced by zeros.
     */
    public static void main(String[] args) throws Exception {

            byte[] pbUserKey = "1234567890123456".getBytes();
            byte[] iv = "1234567890123456".getBytes();
            byte[] pbData = "Y00001234567890100000004000020071022142013".getBytes();

            Seed seed = Seed.getInstance("ECB/PKCS5Padding");

            seed.init(Cipher.ENCRYPT_MODE,pbUserKey,iv);
            // The 42 bytes pad to 48, so the loop below prints 3 rows of 16 hex bytes.
            byte[] opaque = seed.doFinal(pbData);
        System.out.println("Encrypted");
            for(int i = 0;i<opaque.length/BLOCKS_IN_BYTE;i++) {
                for(int j = 0;j<BLOCKS_IN_BYTE;j++)
                        System.out.print(NumberUtil.toZeroString(Integer.toHexString(opaque[i*BLOCKS_IN_BYTE+j]&0xff),2)+" ");
                System.out.println("");
        }

            // A second init is needed so that doFinal switches to the decryption path.
            seed.init(Cipher.DECRYPT_MODE,pbUserKey,iv);
        byte[] plain = seed.doFinal(opaque);
        System.out.println("Decrypted");
            // The 42 decrypted bytes print here as 2 full rows of 16.
            for(int i = 0;i<plain.length/BLOCKS_IN_BYTE;i++) {
                for(int j = 0;j<BLOCKS_IN_BYTE;j++)
                        System.out.print(NumberUtil.toZeroString(Integer.toHexString(plain[i*BLOCKS_IN_BYTE+j]&0xff),2)+" ");
                System.out.println("");
            }
            // Prints the remaining 42 % 16 = 10 bytes that the row loop skipped.
            for(int i = 0;i<plain.length%BLOCKS_IN_BYTE;i++)
                    System.out.print(NumberUtil.toZeroString(Integer.toHexString(plain[(plain.length/BLOCKS_IN_BYTE)*BLOCKS_IN_BYTE+i]&0xff),2)+" ");
            System.out.println("");
    }
}

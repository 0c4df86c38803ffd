/*
 * Supplies vendor configuration to the licensing library by overriding its VendorInfo hooks: a
 * vendor name, a public key chosen by strength level, seed and key arrays, and a default strength.
 * The name and key inputs come from a four-entry string table built when the class is initialized.
 * getPublicKey builds each key from getVendorName plus one table entry, so the name and key inputs
 * always come from the same table.
 */
package com.BrasaLin;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class PecosVendorInfo extends VendorInfo implements FlexlmConstants {

    /**
     * The body is empty; construction relies only on the implicit call to the base constructor,
     * whose declared exception is passed on.
     */
    public PecosVendorInfo() throws FlexlmException {

    }

    public String getVendorName() {
        return strings[3];
    }

    /**
     * Strengths 2, 3 and 4 map to table entries 1, 2 and 0. Any other value returns null, which
     * callers must handle. A new key object is built on every call.
     */
    public PublicKey getPublicKey(int strength) {
        switch (strength) {
            case 2:
                return new FlexlmPublicKey(getVendorName(), strings[1]);
            case 3:
                return new FlexlmPublicKey(getVendorName(), strings[2]);
            case 4:
                return new FlexlmPublicKey(getVendorName(), strings[0]);
            default:
                return null;
        }
    }

    /**
     * Returns a new array on each call, so a caller that changes it does not affect later calls.
     */
    public int[] getEncryptionSeeds() {
        int[] seeds = new int[]{123 * 123456 + 123, 789 * 123456 + 789};
        return seeds;
    }

    /**
     * Returns an empty array.
     */
    public int[] getVendorKeys() {
        int[] keys = new int[]{
        };
        return keys;
    }

    public int[] getCroKeys() {
        int[] keys = new int[]{0x00000000, 0x00000000};
        return keys;
    }

    /**
     * Strength 3 selects the case in getPublicKey that uses table entry 2.
     */
    public int getDefaultStrength() {
        return 3;
    }


    /**
     * Index 3 holds the vendor name; indexes 0 to 2 hold the key inputs used by getPublicKey.
     */
    private static final String[] strings;
    // decodes the XOR-masked string table
    static {
        String decodedStrings[] = new String[4];
        String buffer = "";
        char[] data = null;
        int state=-1;
        int i=0;
        int index=0;
        int hashIndex=0;
        char key;
        while(true) {
            switch(state) {
                case -1:
                    buffer = "";
                    state=0;
                    break;
                case 0:
                    decodedStrings[0]=new String(data).intern();
                    buffer = "";
                    hashIndex=1;
                    state=1;
                    break;
                case 1:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=2;
                    state=2;
                    break;
                case 2:
                    decodedStrings[hashIndex]=new String(data).intern();
                    buffer = "";
                    hashIndex=3;
                    state=3;
                    break;
                case 3:
                    // The fourth state stores the last entry and moves state past 3, ending the
                    // loop before another masking pass.
                    decodedStrings[hashIndex]=new String(data).intern();
                    state=4;
                    break;
            }
            if (state > 3) {
                break;
            }
            data = buffer.toCharArray();
            index=data.length;
            // The key cycles every five characters; position 6 gives 6 % 5 = 1 and uses key 82.
            for (i=0; index > i; i++) {
                switch ((i % 5)) {
                    case 0:
                        key=62;
                        break;
                    case 1:
                        key=82;
                        break;
                    case 2:
                        key=11;
                        break;
                    case 3:
                        key=112;
                        break;
                    default:
                        key=34;
                }
                data[i]=(char)(data[i]^key);
            }
        }
        strings=decodedStrings;
    }
}

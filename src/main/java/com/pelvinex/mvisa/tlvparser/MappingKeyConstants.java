/*
 * Holds the string keys for mapped QR data, grouped as payload fields, scheme keys, additional
 * consumer data keys and tip and fee keys, along with a private routine that rebuilds strings from
 * the ENCODED_KEYS byte table. The class is marked deprecated. Each constant is declared null
 * here, so reading one directly yields null. decodeString is the only member that produces text,
 * and it returns interned strings, so equal results share one instance.
 */
package com.pelvinex.mvisa.tlvparser;

@Deprecated
public class MappingKeyConstants {
    public static final String PAYLOAD_FORMAT_INDICATOR = null;
    public static final String POINT_OF_INITIATION = null;

    public static final String MERCHANT_NAME = null;
    public static final String MERCHANT_CATEGORY_CODE = null;
    public static final String CURRENCY_CODE = null;
    public static final String COUNTRY_CODE = null;

    public static final String TRANSACTION_AMOUNT = null;

    public static final String POSTAL_CODE = null;
    public static final String CITY_NAME = null;
    public static final String ADDITIONAL_DATA_FIELD_TEMPLATE = null;
    public static final String MERCHANT_INFORMATION_LANGUAGE_TEMPLATE = null;
    public static final String MERCHANT_NAME_ALTERNATE_LANGUAGE = null;
    public static final String MERCHANT_CITY_ALTERNATE_LANGUAGE = null;
    public static final String CRC = null;

    /* VISA keys */
    public static final String MVISA_MERCHANT_PAN = null;
    public static final String MVISA_MERCHANT_ID = null;

    public static final String MASTERCARD_PAN1 = null;
    public static final String MASTERCARD_PAN2 = null;

    public static final String ADD_DATA_MASTERCARD1 = null;
    public static final String ADD_DATA_MASTERCARD2 = null;

    public static final String AMEX1 = null;
    public static final String AMEX2 = null;

    public static final String DISCOVER1 = null;
    public static final String DISCOVER2 = null;

    public static final String JCB1 = null;
    public static final String JCB2 = null;

    public static final String UNION_PAY1 = null;
    public static final String UNION_PAY2 = null;

    public static final String NPCIID1 = null;
    public static final String NPCIID2 = null;

    public static final String ADD_DATA_NPCI1 = null;
    public static final String ADD_DATA_NPCI2 = null;

    /* Additional consumer Keys */
    public static final String ADDITIONAL_CONSUMER_DATA_REQUEST = null;
    public static final String BILL_NUMBER = null;
    public static final String MOBILE_NUMBER = null;
    public static final String STORE_ID = null;
    public static final String LOYALTY_NUMBER = null;
    public static final String REFERENCE_ID = null;
    public static final String CONSUMER_ID = null;
    public static final String TERMINAL_ID = null;
    public static final String PURPOSE = null;
    public static final String LANGUAGE_PREFERENCE = null;

    /* Tip and fee keys */
    public static final String CONVENIENCE_FEE_AMOUNT = null;
    public static final String CONVENIENCE_FEE_INDICATOR = null;
    public static final String CONVENIENCE_FEE_PERCENTAGE = null;

    // Decodes a key string from the encoded key table.
    private static String decodeString(short lengthOffset, short valueOffset, int indexOffset) {
        // The decode starts at one table entry and walks forward. Each byte gives the step from
        // one character code to the next.
        byte[] encoded = ENCODED_KEYS;
        // indexOffset counts back from 545, so a larger offset starts reading earlier in the
        // table. An offset of 0 starts at entry 545.
        int index = 545 - indexOffset;
        // Output length is 35 minus lengthOffset. An offset of 34 gives a one-byte string that
        // reads no table entry. An offset of 35 or more leaves no room for the first byte, and the
        // call throws.
        int length = 35 - lengthOffset;
        // The first character code is valueOffset plus 97. Every later code is built from this
        // one, so changing valueOffset shifts the whole string by the same amount.
        int value = valueOffset + 97;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;

        while (true) {
            // The byte is stored before the end test, so the first code is written even when the
            // length is 1.
            out[pos] = (byte) value;
            if (pos == last) {
                // The two-argument String constructor gives each char a zero high byte, so each
                // stored byte becomes one char with code 0 to 255. intern() then returns the
                // pooled instance.
                return (new String(out, 0)).intern();
            }

            // Each table byte minus 13 is the change to the next code. A byte of 20 raises the
            // code by 7, a byte of 13 repeats it, and a byte of 0 lowers it by 13.
            byte delta = encoded[index];
            index++;
            value = value + delta - 13;
            pos++;
        }
    }

    /**
     * A call reads one entry for each character after the first. It therefore needs length minus 1
     * entries from its start index onward.
     */
    private static final byte[] ENCODED_KEYS = new byte[]{73, 80, -94, -80, 2, 26, 6, 27, -7, 19, 11, -8, 47, 0, 14, 12, 26, 0, 22, 2, 15, 5, 26, -2, 18, 6, 26, 19, -30, 50, 5, 22, 16, 8, 1, 32, 2, 19, 12, -21, 34, 26, 6, 27, -7, 19, 11, -4, 30, 21, 16, 9, 2, 32, -2, 16, 13, 18, 24, 2, 19, 12, 0, 24, -27, 42, 32, -6, -14, 48, 9, 20, 5, -3, 30, 21, 16, 9, 2, 32, -2, 14, 8, 16, 0, -15, 40, -10, 32, 23, -5, -7, 37, 26, -2, 18, 6, 26, 19, -30, 40, 31, 10, 13, 0, 22, 2, 35, -41, 57, 2, 14, 15, 0, 19, 13, 8, -38, 15, 0, 19, 13, 8, -37, 12, 17, 14, -6, 24, -28, 57, 2, 14, 5, 26, -2, 18, 6, 26, 19, -25, 32, 25, 5, 1, 31, 14, -2, 26, -34, 43, 30, -1, -7, 30, 26, -48, 1, 31, 14, -2, 26, -34, 43, 30, -1, -7, 30, 26, -47, 20, 16, 13, -22, 40, 16, 13, 18, 24, 2, 19, 12, 0, 24, -28, 57, 12, 18, 15, 5, 5, 26, -33, 42, 32, -6, -2, 32, 25, 17, -3, 27, 14, 0, 14, 12, 26, 0, 22, 2, 15, -15, 40, 16, 13, -19, 42, 32, -6, -7, 33, 31, 14, -2, 26, -34, 43, 30, -1, -37, 16, 13, -19, 42, 32, -6, -7, 33, 31, 14, -2, 26, -34, 43, 30, -1, -38, 25, 12, 21, -4, 22, 8, 9, 22, 2, 15, -18, 44, 13, -8, 34, 26, -2, 15, 22, 19, -6, 19, 11, 15, 0, 20, 16, 6, -10, 52, 5, 2, 16, 26, -10, 32, 23, -5, -7, 37, 26, -2, 18, 6, 26, 19, -23, 30, 26, 2, 20, -34, 58, 3, -17, 44, 13, -15, 50, 3, 18, 7, 11, 32, 8, 16, 5, 26, -2, 18, 6, 26, 19, -25, 32, 25, 5, -23, 56, 21, -2, 26, 9, 0, 32, -2, -12, 34, 26, 6, 27, -7, 19, 11, 6, 12, -35, 6, 12, -36, -2, 26, 8, 9, 18, 0, 24, -22, 40, 25, 19, 6, 19, 11, 20, -41, 57, 2, 14, 19, 24, 18, -43, 56, 21, -2, 26, 9, 0, 32, -2, -12, 34, 26, 6, 27, -7, 19, 11, 16, 13, -19, 42, 32, -6, -6, 47, 0, 19, -43, 25, 12, 21, -4, 22, 8, 9, 22, 2, 15, -18, 44, 13, -23, 57, 15, 19, 6, 19, 16, 23, -11, 24, 21, 18, -30, 52, 5, 2, 16, 26, 25, 12, 18, 15, 5, 5, 26, -28, 40, 18, 23, -3, 25, 20, -4, 26, -52, 18, 23, -3, 25, 20, -4, 26, -51, 25, 5, 32, -57, 25, 5, 32, -58, 18, 10, 11, 12, 17, -1, 12, 7, 18, 19, -24, 36, -16, 50, 8, 24, 2, 5, 32, 2, 19, 12, 19, 24, 18, -30, 32, 25, 5, 28, -2, 11, -4, 26, 18, -5, 15, 30, 2, 19, 12, -32, 57, 15, 19, 6, 19, 6, 8, 19, 12, -17, 30, 37, -59, 6, 8, 19, 12, -17, 30, 37, -58, -2, 37, 0, 16, -1, 16, -17, 54, 16, 8, 1, 32, -30, 50, 3, 18, 7, 11, 32, 8, 16, 5, 26, -2, 18, 6, 26, 19, -36, 43, 32, -2, 15, 21, 16, 20, -41, 57, 2, 14};

}

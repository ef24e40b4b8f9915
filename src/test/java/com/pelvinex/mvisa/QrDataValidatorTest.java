/*
 * Checks QrDataValidator's field rules by building payload maps keyed by tag, with nested maps for
 * the 62 and 64 templates, and comparing the errors returned. Most tests start from valid(),
 * change or remove one tag, and expect exactly one error after filtering down to PLAIN_CHECKS.
 * Tests that use bare maps assert with contains instead, because the missing required tags add
 * errors of their own.
 */
package com.pelvinex.mvisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QrDataValidatorTest {

    /** The errors of the checks written in plain code (those against hidden strings are left out). */
    private static final List<QrError> PLAIN_CHECKS = Arrays.asList(
            QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR, QrError.MERCHANT_ID_INVALID_LENGTH,
            QrError.MERCHANT_ID_INVALID_FORMAT, QrError.INVALID_CHECK_DIGIT_MERCHANT_ID,
            QrError.MERCHANT_NAME_REQUIRED, QrError.MERCHANT_NAME_INVALID_LENGTH,
            QrError.MERCHANT_CATEGORY_CODE_REQUIRED, QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH,
            QrError.CITY_NAME_REQUIRED, QrError.CITY_NAME_INVALID_LENGTH,
            QrError.COUNTRY_CODE_REQUIRED, QrError.COUNTRY_CODE_INVALID_LENGTH,
            QrError.CURRENCY_CODE_REQUIRED, QrError.CURRENCY_CODE_INVALID_LENGTH,
            QrError.POSTAL_CODE_INVALID_LENGTH, QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR,
            QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED,
            QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID,
            QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE,
            QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE,
            QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME,
            QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME,
            QrError.INVALID_CRC, QrError.MALFORMED_UNRECOGNIZED_TAG);

    /** CRC-16/CCITT-FALSE of "123456789" is 29B1. */
    private static final String QR_CODE = "12345678929B1";

    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key then value, so map("54", "0") holds one entry. An odd count
        // throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A payload that breaks none of the plain checks; a test changes one field. */
    private static HashMap<String, Object> valid() {
        // The 63 value matches the CRC that ends QR_CODE, and the card number passes both the
        // first-digit and the check-digit tests.
        return map("02", "4111111111111111", "52", "5812", "53", "566", "58", "NG", "59", "Mama Put",
                "60", "Lagos", "61", "100001", "63", "29B1",
                "62", map("01", "INV-1", "09", "ME"),
                "64", map("00", "YO", "01", "Ile Ounje"));
    }

    private static List<QrError> errors(String qrCode, HashMap<String, Object> map) {
        return new QrDataValidator().validateQrFields(qrCode, map);
    }

    private static List<QrError> plainErrors(HashMap<String, Object> map) {
        List<QrError> found = new ArrayList<>(errors(QR_CODE, map));
        // retainAll drops every error outside PLAIN_CHECKS and keeps the validator's order and any
        // repeats. As a result, errors from the checks that are left out cannot fail a test.
        found.retainAll(PLAIN_CHECKS);
        return found;
    }

    private static void assertOnly(QrError expected, String tag, Object value) {
        HashMap<String, Object> map = valid();
        // A null value removes the tag, which is how the REQUIRED errors are reached.
        if (value == null) map.remove(tag);
        else map.put(tag, value);
        // The tag=value message names the failing case, and the list must equal exactly the one
        // expected error.
        assertEquals(tag + "=" + value, Arrays.asList(expected), plainErrors(map));
    }

    @Test
    public void aWellFormedPayloadGetsNoneOfThePlainChecksErrors() {
        assertEquals(new ArrayList<QrError>(), plainErrors(valid()));
    }

    @Test
    public void merchantId() {
        // Only the leading 5 differs from a valid start. The last digit is set so that the
        // check-digit test still passes.
        assertOnly(QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR, "02", "5111111111111118");
        assertOnly(QrError.INVALID_CHECK_DIGIT_MERCHANT_ID, "02", "4111111111111112");
        // These maps hold only tag 02, so required-field errors appear too and contains is used.
        // Four digits and seventeen digits are both refused for length, and a letter is refused
        // for format.
        assertTrue(plainErrors(map("02", "4111")).contains(QrError.MERCHANT_ID_INVALID_LENGTH));
        assertTrue(plainErrors(map("02", "41111111111111111")).contains(QrError.MERCHANT_ID_INVALID_LENGTH));
        assertTrue(plainErrors(map("02", "4111111A")).contains(QrError.MERCHANT_ID_INVALID_FORMAT));
        assertFalse(plainErrors(valid()).contains(QrError.MERCHANT_ID_INVALID_LENGTH));
    }

    @Test
    public void merchantFields() {
        assertOnly(QrError.MERCHANT_NAME_REQUIRED, "59", null);
        assertOnly(QrError.MERCHANT_NAME_INVALID_LENGTH, "59", "N".repeat(26));
        // A name of three spaces is refused for length, not reported as missing.
        assertOnly(QrError.MERCHANT_NAME_INVALID_LENGTH, "59", "   ");
        assertOnly(QrError.MERCHANT_CATEGORY_CODE_REQUIRED, "52", null);
        assertOnly(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH, "52", "581");
        // Four characters that include a letter still give the length error, as "NGN" does for
        // currency.
        assertOnly(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH, "52", "58A2");
        assertOnly(QrError.CITY_NAME_REQUIRED, "60", null);
        assertOnly(QrError.CITY_NAME_INVALID_LENGTH, "60", "C".repeat(16));
        assertOnly(QrError.COUNTRY_CODE_REQUIRED, "58", null);
        assertOnly(QrError.COUNTRY_CODE_INVALID_LENGTH, "58", "XX");
        assertOnly(QrError.CURRENCY_CODE_REQUIRED, "53", null);
        assertOnly(QrError.CURRENCY_CODE_INVALID_LENGTH, "53", "1");
        assertOnly(QrError.CURRENCY_CODE_INVALID_LENGTH, "53", "NGN");
        assertOnly(QrError.POSTAL_CODE_INVALID_LENGTH, "61", "12345678901");
        // An empty postal code counts as a length error, like the over-long eleven-digit one.
        assertOnly(QrError.POSTAL_CODE_INVALID_LENGTH, "61", "");
    }

    @Test
    public void transactionAmount() {
        // A null code string is enough for these checks. The bare maps bring other errors, so only
        // membership is asserted.
        assertTrue(errors(null, map("54", "")).contains(QrError.TRANSACTION_AMOUNT_NOT_INCLUDED));
        assertTrue(errors(null, map("54", "0")).contains(QrError.TRANSACTION_AMOUNT_INVALID_VALUE));
        assertTrue(errors(null, map("54", "12345678901234")).contains(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH));
        // Thirteen and fourteen plain digits are both too long, but thirteen characters that
        // include a decimal point pass the length check.
        assertTrue(errors(null, map("54", "1234567890123")).contains(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH));
        assertFalse(errors(null, map("54", "123456789.123")).contains(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH));
    }

    @Test
    public void tipAndFees() {
        // A fee of 10 with no 55 indicator is a mismatch, yet its length is accepted.
        List<QrError> feeWithoutIndicator = errors(null, map("56", "10"));
        assertTrue(feeWithoutIndicator.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH));
        assertFalse(feeWithoutIndicator.contains(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH));

        // Empty 55 and 56 each report both missing and invalid, the six-digit 57 percentage is too
        // long, and no mismatch is reported.
        List<QrError> emptyIndicator = errors(null, map("55", "", "56", "", "57", "123456"));
        assertTrue(emptyIndicator.contains(QrError.TIP_AND_FEE_INDICATOR_NOT_INCLUDED));
        assertTrue(emptyIndicator.contains(QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE));
        assertTrue(emptyIndicator.contains(QrError.CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED));
        assertTrue(emptyIndicator.contains(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH));
        assertTrue(emptyIndicator.contains(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_LENGTH));
        assertFalse(emptyIndicator.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH));

        // Whichever indicator asks for a percentage, a missing percentage breaks no other check
        for (int i = 0; i < 100; i++) {
            // %02d turns 7 into "07", so every two-digit indicator from 00 to 99 is tried.
            assertFalse(plainErrors(withTag("55", String.format("%02d", i))).contains(QrError.MALFORMED_UNRECOGNIZED_TAG));
        }
    }

    @Test
    public void additionalData() {
        // A 26-character reference under 05 breaks the per-tag limit.
        assertOnly(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED, "62", map("05", "R".repeat(26)));
        // Each value is 15 to 20 characters and together they make 86, which is under 99. The
        // 99-character error is still expected, so the limit counts more than the bare values.
        assertOnly(QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR, "62",
                map("01", "Bill 0123456789", "02", "Mobile 0123456789", "03", "Store 0123456789",
                        "04", "Loyalty 0123456789", "05", "Reference 0123456789"));
        // The consumer data request refuses a repeated letter (AA), the letter X, and AMEA with A
        // twice, while EMA passes every plain check.
        assertOnly(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID, "62", map("09", "AA"));
        assertOnly(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID, "62", map("09", "AX"));
        assertOnly(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID, "62", map("09", "AMEA"));
        assertEquals(new ArrayList<QrError>(), plainErrors(withTag("62", map("09", "EMA"))));
        // A string where the template map belongs counts as a malformed tag.
        assertTrue(plainErrors(withTag("62", "not a template")).contains(QrError.MALFORMED_UNRECOGNIZED_TAG));
    }

    private static HashMap<String, Object> withTag(String tag, Object value) {
        HashMap<String, Object> map = valid();
        map.put(tag, value);
        return map;
    }

    @Test
    public void languageTemplate() {
        assertOnly(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE, "64", map("01", "Ile Ounje"));
        // The three-letter preference YOR is refused, while the two-letter YO in valid() is
        // accepted.
        assertOnly(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE, "64", map("00", "YOR", "01", "Ile Ounje"));
        assertOnly(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME, "64", map("00", "YO"));
        assertOnly(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME, "64", map("00", "YO", "01", "N".repeat(26)));
    }

    @Test
    public void crc() {
        // A wrong hex digit, non-hex text and a missing 63 tag all give INVALID_CRC against
        // QR_CODE.
        assertOnly(QrError.INVALID_CRC, "63", "29B2");
        assertOnly(QrError.INVALID_CRC, "63", "ZZZZ");
        assertOnly(QrError.INVALID_CRC, "63", null);
        // With a null code string the test expects no INVALID_CRC, even for 0000.
        assertFalse(errors(null, withTag("63", "0000")).contains(QrError.INVALID_CRC));
    }
}

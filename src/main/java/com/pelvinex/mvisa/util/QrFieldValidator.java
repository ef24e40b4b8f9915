/*
 * Checks the fields of a parsed QR payment payload one at a time and collects QrError codes in a
 * per-instance list instead of throwing. Callers create a validator, call whichever checks apply
 * with the raw field strings, then read getErrors. Most checks treat null as an absent field and
 * an empty string as a field that is present but blank. Several checks compare against strings
 * rebuilt at run time by decodeString from the static byte table. validateCrc recomputes a
 * table-driven CRC-16 over the payload and compares it with the hex checksum field.
 */
package com.pelvinex.mvisa.util;

import com.pelvinex.mvisa.QRCodeTag;
import com.pelvinex.mvisa.QRCodeTag.SubTag;
import com.pelvinex.mvisa.QrError;
import com.pelvinex.mvisa.CurrencyCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class QrFieldValidator {
    /**
     * Besides feeding decodeString, single entries are read as small numeric arguments (lengths,
     * offsets, shifts), so changing or reordering any entry changes every string rebuilt from it.
     */
    private static final byte[] encodedBytes = {107, -92, -29, -23, 2, 1, 0, -1, 5, 1, 49, -16, -32, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, -48, 48, -15, -26, -4, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 5, 1, 31, 16, 6, -10, -6, 22, -34, -10, 53, 8, -21, 74, 21, -4, 5, 44, 6, -10, -6, 22, -34, -10, 53, 8, 5, 1, 49, -16, -32, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, -48, 48, -15, -26, -4, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 8, 5, 1, 62, -63, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 8};
    /**
     * Locale.getISOCountries gives uppercase two-letter codes, so validateCountryCode needs exact
     * case-sensitive membership: "US" passes, "us" and "USA" fail.
     */
    private final List<String> countryCodes = Arrays.asList(Locale.getISOCountries());
    /**
     * Public flag set only by validateTipAndFeeAmountPercentage and never reset, so once true it
     * stays true for later calls on this instance.
     */
    public boolean amountPercentageIncluded = false;
    /**
     * Public and shared: addError appends here and getErrors returns this same list, so errors
     * build up across every check run on the instance.
     */
    public List<QrError> errors = null;

    public QrFieldValidator() {
        this.errors = new ArrayList();
    }

    /**
     * Returns true for a null id without recording anything; otherwise it records every failed
     * rule before returning, and the check-digit failure forces false even when the earlier rules
     * passed.
     */
    public boolean validateMerchantId(String merchantId) {
        String merchantIdCheckDigitField;
        boolean isValid = false;
        if (merchantId == null) {
            // The null path never reaches the Luhn test, because the null return below comes
            // first.
            merchantIdCheckDigitField = null;
        } else {
            byte b = (byte) encodedBytes[5];
            byte b2 = (byte) 46;
            // Every match of the rebuilt pattern is removed before any rule runs, so all later
            // rules see the stripped value, not the input as given.
            merchantId = merchantId.replaceAll(decodeString(b, b2, (byte) (b2 & 29)), "");
            // The final Luhn test runs on this padded form, while the first-digit, length and
            // numeric rules use the stripped id.
            merchantIdCheckDigitField = TagUtils.padLengthField(merchantId);
        }
        if (merchantId == null) {
            return true;
        }
        // An empty id passes this test; the length rule below still rejects it.
        if (merchantId.isEmpty() || merchantId.charAt(0) == '4') {
            isValid = true;
        } else {
            addError(QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR);
            isValid = false;
        }
        // Only the lower bound trims: " 1234567" is 8 long but trims to 7 and fails, while 17
        // characters fail the upper bound whatever they are.
        if (merchantId.trim().length() < 8 || merchantId.length() > 16) {
            addError(QrError.MERCHANT_ID_INVALID_LENGTH);
            isValid = false;
        }
        try {
            // Any 8 to 16 digit string fits in a long, so this rejects non-digit content rather
            // than large values.
            Long.parseLong(merchantId);
        } catch (NumberFormatException e) {
            addError(QrError.MERCHANT_ID_INVALID_FORMAT);
            e.printStackTrace();
            isValid = false;
        }
        if (merchantIdCheckDigitField == null || !TagUtils.isValidLuhn(merchantIdCheckDigitField)) {
            addError(QrError.INVALID_CHECK_DIGIT_MERCHANT_ID);
            return false;
        }
        return isValid;
    }

    /**
     * Null is reported as missing; a value longer than 25 characters, counting spaces, or made
     * only of whitespace is reported as a bad length.
     */
    public void validateMerchantName(String merchantName) {
        if (merchantName == null) {
            addError(QrError.MERCHANT_NAME_REQUIRED);
        } else if (merchantName.length() > 25 || merchantName.trim().isEmpty()) {
            addError(QrError.MERCHANT_NAME_INVALID_LENGTH);
        }
    }

    /**
     * The string must parse as an int and be exactly 4 characters: "0742" passes since the length
     * counts the leading zero, while "742" and "ab12" fail, the latter through the catch with the
     * same length code.
     */
    public void validateMerchantCategoryCode(String merchantCategoryCodeTag) {
        if (merchantCategoryCodeTag == null) {
            addError(QrError.MERCHANT_CATEGORY_CODE_REQUIRED);
        } else {
            try {
                Integer.parseInt(merchantCategoryCodeTag);
                if (merchantCategoryCodeTag.length() != 4) {
                    addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
                }
            } catch (NumberFormatException nfe) {
                addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
                nfe.printStackTrace();
            }
        }
    }

    public void validateCityName(String cityName) {
        if (cityName == null) {
            addError(QrError.CITY_NAME_REQUIRED);
        } else if (cityName.length() > 15 || cityName.trim().isEmpty()) {
            addError(QrError.CITY_NAME_INVALID_LENGTH);
        }
    }

    /**
     * The error code says length, but the test is membership in the ISO country list.
     */
    public void validateCountryCode(String countryCode) {
        if (countryCode == null) {
            addError(QrError.COUNTRY_CODE_REQUIRED);
        } else if (!this.countryCodes.contains(countryCode)) {
            addError(QrError.COUNTRY_CODE_INVALID_LENGTH);
        }
    }

    /**
     * The code is parsed to an int before lookup, so the string's own length is not checked here;
     * a null lookup result and a non-numeric string both record the same error.
     */
    public void validateCurrencyCode(String currencyCodeTag) {
        if (currencyCodeTag == null) {
            addError(QrError.CURRENCY_CODE_REQUIRED);
        } else {
            try {
                if (CurrencyCodes.fromNumericCode(Integer.parseInt(currencyCodeTag)) == null) {
                    addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
                }
            } catch (NumberFormatException nfe) {
                addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Null means the amount is absent and is accepted; an empty string means the tag is present
     * with no value.
     */
    public void validateTransactionAmount(String transactionAmount) {
        if (transactionAmount == null) {
            return;
        }
        if (transactionAmount.isEmpty()) {
            addError(QrError.TRANSACTION_AMOUNT_NOT_INCLUDED);
            return;
        }
        // Any form over 13 characters fails; without a decimal point (char code 46) the limit
        // drops to 12. For "1234567890123" (13 digits) both tests fire, but addError keeps one
        // copy.
        if (transactionAmount.length() > 13) {
            addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
        }
        if (transactionAmount.indexOf(46) == -1) {
            if (transactionAmount.length() > 12) {
                addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
            }
        }
        try {
            // Trimmed before parsing, so surrounding spaces don't affect the sign test; zero or
            // negative values and unparsable text share the invalid-value code.
            if (Double.parseDouble(transactionAmount.trim()) <= 0.0d) {
                addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
            }
        } catch (NumberFormatException e) {
            addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
        }
        // Built from the same arguments as the pattern in validateConvenienceFeePercentageFormat,
        // so amounts and percentages must match one pattern.
        byte b = (byte) (encodedBytes[40] - 1);
        if (!transactionAmount.matches(decodeString(b, (byte) (b << 1), (byte) 11))) {
            addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
        }
    }

    public void validatePrimaryIdLength(String primaryId) {
        if (primaryId != null && primaryId.length() > 26) {
            addError(QrError.PRIMARY_ID_INVALID_LENGTH);
        }
    }

    public void validatePrimaryIdPresence(String primaryId) {
        if (primaryId != null && primaryId.isEmpty()) {
            addError(QrError.PRIMARY_ID_NOT_INCLUDED);
        }
    }

    /**
     * Null is accepted. A value matching the first pattern passes; otherwise it must start with
     * '?', and an empty value that fails the pattern throws at charAt(0).
     */
    public void validatePrimaryIdFormat(String primaryId) {
        byte b = (byte) 91;
        String str = decodeString((byte) 14, b, (byte) (b & 47));
        String str2 = decodeString((byte) 11, (byte) (-encodedBytes[21]), (byte) 11);
        if (primaryId == null) {
            return;
        }
        if (primaryId.matches(str)) {
            return;
        }
        if (primaryId.charAt(0) != '?') {
            addError(QrError.PRIMARY_ID_INVALID_LENGTH);
            return;
        }
        // "?" alone passes, "?x" passes only if x matches the second pattern, and anything longer
        // fails.
        switch (primaryId.length()) {
            case 1:
                return;
            case 2:
                if (!String.valueOf(primaryId.charAt(1)).matches(str2)) {
                    addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                }
                return;
            default:
                addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
        }
    }

    public void validateSecondaryIdLength(String secondaryId) {
        if (secondaryId != null && secondaryId.length() > 26) {
            addError(QrError.SECONDARY_ID_INVALID_LENGTH);
        }
    }

    public void validateSecondaryIdPresence(String secondaryId) {
        if (secondaryId != null && secondaryId.isEmpty()) {
            addError(QrError.SECONDARY_ID_NOT_INCLUDED);
        }
    }

    /**
     * Unlike the primary id, any value not starting with '?' returns without a pattern check, and
     * an empty value returns before charAt(0).
     */
    public void validateSecondaryIdFormat(String secondaryId) {
        String str = decodeString((byte) (encodedBytes[49] + 1), (byte) (encodedBytes[10] + 1), (byte) 11);
        if (secondaryId == null) {
            return;
        }
        if (secondaryId.isEmpty()) {
            return;
        }
        if (secondaryId.charAt(0) != '?') {
            return;
        }
        switch (secondaryId.length()) {
            case 1:
                return;
            case 2:
                if (!String.valueOf(secondaryId.charAt(1)).matches(str)) {
                    addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                }
                return;
            default:
                addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
        }
    }

    /**
     * Accepted only if equal to one of three strings rebuilt with the same length and shift but
     * different start offsets; null means the indicator is absent.
     */
    public void validateTipAndFeeIndicator(String tipAndFeeIndicator) {
        if (tipAndFeeIndicator == null) {
            return;
        }
        byte b = (byte) encodedBytes[6];
        if (tipAndFeeIndicator.equals(decodeString((byte) b, (byte) (encodedBytes[5]), (byte) (-encodedBytes[21])))) {
            return;
        }
        if (tipAndFeeIndicator.equals(decodeString((byte) b, (byte) (encodedBytes[4]), (byte) (-encodedBytes[21])))) {
            return;
        }
        if (tipAndFeeIndicator.equals(decodeString((byte) b, (byte) (b + 3), (byte) (-encodedBytes[21])))) {
            return;
        }
        addError(QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE);
    }

    /**
     * Only the first of the three indicator values counts here: with it, any amount or percentage
     * sets amountPercentageIncluded and records an error. The payload format indicator is compared
     * with this same rebuilt string.
     */
    public void validateTipAndFeeAmountPercentage(String tipAndFeeIndicator, String tipAndFeeAmount, String tipAndFeePercentage) {
        if (tipAndFeeIndicator != null) {
            if (!tipAndFeeIndicator.equals(decodeString((byte) encodedBytes[6], (byte) encodedBytes[5], (byte) (-encodedBytes[21])))) {
                return;
            }
            if (tipAndFeeAmount == null && tipAndFeePercentage == null) {
                return;
            }
            this.amountPercentageIncluded = true;
            addError(QrError.TIP_AND_FEE_INDICATOR_AMOUNT_PERCENTAGE_SHOULD_NOT_INCLUDED);
        }
    }

    public void validateTipAndFeeIndicatorPresence(String tipAndFeeIndicator) {
        if (tipAndFeeIndicator != null && tipAndFeeIndicator.isEmpty()) {
            addError(QrError.TIP_AND_FEE_INDICATOR_NOT_INCLUDED);
        }
    }

    /**
     * With no indicator, any amount or percentage mismatches; the second indicator value must not
     * carry a percentage, and the third must not carry an amount.
     */
    public void validateTipAndFeeValue(String tipAndFeeIndicator, String tipAndFeeAmount, String tipAndFeePercentage) {
        if (tipAndFeeIndicator == null) {
            if (tipAndFeeAmount != null || tipAndFeePercentage != null) {
                addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
            }
            return;
        }
        if (tipAndFeeIndicator.equals(decodeString((byte) encodedBytes[6], (byte) encodedBytes[4], (byte) (-encodedBytes[21])))
                && tipAndFeePercentage != null) {
            addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
            return;
        }
        byte b = (byte) encodedBytes[6];
        if (tipAndFeeIndicator.equals(decodeString((byte) b, (byte) (b + 3), (byte) (-encodedBytes[21])))) {
            if (tipAndFeeAmount != null) {
                addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
            }
        }
    }

    /**
     * A present amount must be 1 to 13 characters long; null means absent and passes.
     */
    public void validateConvenienceFeeAmountLength(String convenienceFeeAmount) {
        if (convenienceFeeAmount != null && (convenienceFeeAmount.isEmpty() || convenienceFeeAmount.length() > 13)) {
            addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH);
        }
    }

    /**
     * Runs only when the flag equals the second indicator value, the one validateTipAndFeeValue
     * tests at its first branch. A null amount is an error, an empty one is left to the presence
     * check, and otherwise it must parse above zero.
     */
    public void validateConvenienceFeeAmount(String convenienceFeeFlag, String convenienceFeeAmount) {
        if (convenienceFeeFlag == null) {
            return;
        }
        if (!convenienceFeeFlag.equals(decodeString((byte) encodedBytes[6], (byte) encodedBytes[4], (byte) (-encodedBytes[21])))) {
            return;
        }
        if (convenienceFeeAmount == null) {
            addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
            return;
        }
        if (convenienceFeeAmount.isEmpty()) {
            return;
        }
        try {
            if (Double.parseDouble(convenienceFeeAmount) <= 0.0d) {
                addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
        }
    }

    /**
     * An empty amount is left to validateConvenienceFeeAmountPresence; any other non-null value
     * must match the rebuilt pattern.
     */
    public void validateConvenienceFeeAmountFormat(String convenienceFeeAmount) {
        String str = decodeString((byte) (-encodedBytes[2]), (byte) (-encodedBytes[27]), (byte) 11);
        if (convenienceFeeAmount != null) {
            if (convenienceFeeAmount.isEmpty()) {
                return;
            }
            if (convenienceFeeAmount.matches(str)) {
                return;
            }
            addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
        }
    }

    public void validateConvenienceFeeAmountPresence(String convenienceFeeAmount) {
        if (convenienceFeeAmount != null && convenienceFeeAmount.isEmpty()) {
            addError(QrError.CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED);
        }
    }

    /**
     * A present percentage must be 1 to 5 characters: "99.99" is 5 and passes, "100.00" is 6 and
     * fails.
     */
    public void validateConvenienceFeePercentageLength(String convenienceFeePercentage) {
        if (convenienceFeePercentage != null) {
            int length = convenienceFeePercentage.length();
            if (length < 1 || length > 5) {
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_LENGTH);
            }
        }
    }

    /**
     * Runs only when the indicator equals the third indicator value, the one
     * validateTipAndFeeValue tests at its second branch.
     */
    public void validateConvenienceFeePercentage(String convenienceFeeIndicator, String convenienceFeePercentage) {
        if (convenienceFeeIndicator == null) {
            return;
        }
        byte b = (byte) encodedBytes[6];
        if (!convenienceFeeIndicator.equals(decodeString((byte) b, (byte) (b + 3), (byte) (-encodedBytes[21])))) {
            return;
        }
        try {
            // This first parse throws for null and for text that doesn't parse, "" included, so
            // those reach the catch with the invalid-value code.
            Double.valueOf(Double.parseDouble(convenienceFeePercentage));
            if (convenienceFeePercentage == null) {
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
                return;
            }
            if (convenienceFeePercentage.isEmpty()) {
                return;
            }
            // Valid range is 0.01 to 99.99 inclusive: "0.005" and "100" fail, "0.01" and "99.99"
            // pass.
            if (Double.parseDouble(convenienceFeePercentage) < 0.01d || Double.parseDouble(convenienceFeePercentage) > 99.99d) {
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
            }
        } catch (NumberFormatException | NullPointerException nfe) {
            // A missing percentage fails the parse with a NullPointerException: an invalid value too.
            nfe.printStackTrace();
            addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
        }
    }

    /**
     * Same pattern as the transaction amount; a non-null percentage that matches, or is empty,
     * records nothing.
     */
    public void validateConvenienceFeePercentageFormat(String convenienceFeePercentage) {
        byte b = (byte) (encodedBytes[40] - 1);
        String str = decodeString(b, (byte) (b << 1), (byte) 11);
        if (convenienceFeePercentage != null) {
            if (convenienceFeePercentage.matches(str)) {
                return;
            }
            if (convenienceFeePercentage.isEmpty()) {
                return;
            }
            addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
        }
    }

    public void validateConvenienceFeePercentagePresence(String convenienceFeePercentage) {
        if (convenienceFeePercentage != null && convenienceFeePercentage.isEmpty()) {
            addError(QrError.CONVENIENCE_FEE_PERCENTAGE_REQUIRED);
        }
    }

    /**
     * Scans keys made of a rebuilt prefix followed by the decimal numbers 26 through 51. Each
     * present entry must be a Map holding a rebuilt sub-key; the first one without it records the
     * error and ends the scan. A non-Map value throws ClassCastException.
     */
    public void validateMerchantLanguageTemplates(Map<String, Object> data) {
        int i = 26;
        while (true) {
            if (i > 51) {
                return;
            }
            if (data.get(decodeString((byte) encodedBytes[5], (byte) encodedBytes[24], (byte) encodedBytes[6]) + i) != null) {
                Map<String, Object> tagValue = (Map) data.get(decodeString((byte) encodedBytes[5], (byte) encodedBytes[24], (byte) encodedBytes[6]) + i);
                byte b = (byte) encodedBytes[6];
                if (tagValue.get(decodeString((byte) b, (byte) b, (byte) (-encodedBytes[21]))) == null) {
                    if (!getErrors().contains(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING)) {
                        addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING);
                        return;
                    }
                }
            }
            i++;
        }
    }

    /**
     * A null map is skipped. Otherwise the language preference must exist and be exactly 2
     * characters, and the alternate name must exist and be at most 25 characters; each field is
     * checked on its own.
     */
    public void validateMerchantLanguageInformation(HashMap<String, Object> tagValue) {
        if (tagValue != null) {
            if (TagUtils.getTagValue(tagValue, QRCodeTag.SubTag.LANGUAGE_PREFERENCE) == null) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE);
            } else if (((String) TagUtils.getTagValue(tagValue, QRCodeTag.SubTag.LANGUAGE_PREFERENCE)).length() != 2) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE);
            }
            if (TagUtils.getTagValue(tagValue, QRCodeTag.SubTag.MERCHANT_NAME_ALTERNATE_LANGUAGE) == null) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME);
            } else if (((String) TagUtils.getTagValue(tagValue, QRCodeTag.SubTag.MERCHANT_NAME_ALTERNATE_LANGUAGE)).length() > 25) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME);
            }
        }
    }

    /**
     * Null counts as too long, though every caller checks for null first.
     */
    private boolean isAtMostTwentyFiveChars(String field) {
        return field != null && field.length() <= 25;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, so a null indicator gets the
     * invalid-value code from the catch. A non-null value must be numeric, 2 characters and equal
     * to the rebuilt string.
     */
    public void validatePayloadFormatIndicator(String payloadFormatIndicatorTag) {
        try {
            Integer.parseInt(payloadFormatIndicatorTag);
            if (payloadFormatIndicatorTag != null) {
                if (payloadFormatIndicatorTag.length() != 2) {
                    addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_LENGTH);
                }
            } else {
                addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_LENGTH);
            }
        } catch (NumberFormatException nfe) {
            addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
        }
        if (payloadFormatIndicatorTag != null) {
            if (!payloadFormatIndicatorTag.equals(decodeString((byte) encodedBytes[6], (byte) encodedBytes[5], (byte) (-encodedBytes[21])))) {
                addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
            }
        }
    }

    /**
     * A present postal code must be 1 to 10 characters; null means absent and passes.
     */
    public void validatePostalCode(String postalCode) {
        if (postalCode != null && (postalCode.isEmpty() || postalCode.length() > 10)) {
            addError(QrError.POSTAL_CODE_INVALID_LENGTH);
        }
    }

    /**
     * Rebuilds the additional-data template as each tag's code, rendered length and value, then
     * requires the result to be at most 99 characters.
     */
    public void validateAdditionalDataLength(HashMap<String, Object> map) {
        if (map != null) {
            try {
                HashSet<String> tagCodeSet = new HashSet<>();
                String serialized = "";
                // SubTag constants are visited in declaration order, and a code already seen is
                // skipped, so when constants share a code only the first one's value is
                // serialized.
                for (SubTag tag : SubTag.values()) {
                    if (!tagCodeSet.contains(tag.tagCode)) {
                        tagCodeSet.add(tag.tagCode);
                        String value = (String) TagUtils.getTagValue(map, tag);
                        if (value != null) {
                            serialized = serialized + tag.tagCode + TagUtils.numberToString(value.length()) + value;
                        }
                    }
                }
                if (serialized.length() > 99) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR);
                }
            } catch (Exception e) {
                addError(QrError.MALFORMED_UNRECOGNIZED_TAG);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each listed sub-tag, when present, may be at most 25 characters. The consumer data request
     * must be 1 to 3 letters taken from A, M and E with none repeated.
     */
    public void validateAdditionalDataTags(HashMap<String, Object> map) {
        if (map != null) {
            if (TagUtils.getTagValue(map, SubTag.BILL_ID) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.BILL_ID))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.REFERENCE_ID) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.REFERENCE_ID))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.MOBILE_NUMBER) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.MOBILE_NUMBER))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.STORE_ID) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.STORE_ID))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.LOYALTY_NUMBER) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.LOYALTY_NUMBER))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.CONSUMER_ID) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.CONSUMER_ID))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.TERMINAL_ID) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.TERMINAL_ID))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            if (TagUtils.getTagValue(map, SubTag.PURPOSE) != null && !isAtMostTwentyFiveChars((String) TagUtils.getTagValue(map, SubTag.PURPOSE))) {
                addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
            }
            String consumerDataRequest = (String) TagUtils.getTagValue(map, SubTag.ADDITIONAL_CONSUMER_DATA_REQUEST);
            if (consumerDataRequest != null && !consumerDataRequest.isEmpty()) {
                if (consumerDataRequest.length() <= 3) {
                    List<Character> allowedLetters = new ArrayList<>(3);
                    allowedLetters.add('A');
                    allowedLetters.add('M');
                    allowedLetters.add('E');
                    // Each accepted letter is removed from the allowed list, so repeats fail:
                    // "AME" and "EA" pass, "AA" fails on the second A, "AX" fails on X, and "AMEX"
                    // fails on length.
                    for (int i = 0; i < consumerDataRequest.length(); i++) {
                        if (allowedLetters.contains(consumerDataRequest.charAt(i))) {
                            allowedLetters.remove(Character.valueOf(consumerDataRequest.charAt(i)));
                        } else {
                            addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
                            return;
                        }
                    }
                    return;
                }
                addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
            }
        }
    }

    /**
     * Checks everything before the last crcTag.length() characters of qrData. For a payload ending
     * "...6304ABCD" with crcTag "ABCD", the CRC covers through "6304", and "ABCD" is read as
     * hexadecimal. Null input, a crcTag longer than the payload and non-hex text all record
     * INVALID_CRC through the catch.
     */
    public void validateCrc(String qrData, String crcTag) {
        boolean passed;
        try {
            // Polynomial 4129 (0x1021) with start value 65535 (0xFFFF), the usual
            // CRC-16/CCITT-FALSE setup; getBytes uses the platform default charset.
            int crc = computeCrc16(qrData.substring(0, qrData.length() - crcTag.length()).getBytes(), 4129, 65535);
            int parsedCrc = Integer.parseInt(crcTag, 16);
            if (crc == parsedCrc) {
                passed = true;
            } else {
                passed = false;
            }
            if (!passed) {
                addError(QrError.INVALID_CRC);
            }
        } catch (Exception e) {
            addError(QrError.INVALID_CRC);
        }
    }

    // Table-driven CRC-16 over the buffer.
    private int computeCrc16(byte[] buffer, int polynomial, int initialChecksum) {
        // The 256-entry table is rebuilt on every call, since nothing caches it.
        short[] crcTable = buildCrcTable(polynomial);
        int crc = initialChecksum;
        for (int i = 0; i < buffer.length; i++) {
            // The top byte of the running CRC XOR the input byte picks a table entry. The CRC
            // shifts left one byte, kept to 16 bits, and is XORed with the entry. The mask on the
            // entry undoes short sign extension, and crc >> 8 stays within 0 to 255 because crc
            // never exceeds 16 bits.
            crc = ((crc << 8) & 65280) ^ (crcTable[((buffer[i] & 255) ^ (crc >> 8))] & 65535);
        }
        return crc & 65535;
    }

    /**
     * Entry i is byte i moved to the top of 16 bits and pushed through 8 shift-and-XOR rounds. For
     * i = 1, 0x0100 shifts to 0x8000 after 7 rounds, and the 8th gives 0x10000 ^ 0x1021; the short
     * cast keeps 0x1021.
     */
    private short[] buildCrcTable(int polynomial) {
        short[] table = new short[256];
        for (int i = 0; i < 256; i++) {
            int value = i << 8;
            for (int j = 0; j < 8; j++) {
                if ((32768 & value) != 0) {
                    value = (value << 1) ^ polynomial;
                } else {
                    value <<= 1;
                }
            }
            table[i] = (short) value;
        }
        return table;
    }

    /**
     * Each code appears at most once however many checks hit it, so the list holds distinct codes
     * in order of first occurrence.
     */
    private void addError(QrError qrError) {
        if (!this.errors.contains(qrError)) {
            this.errors.add(qrError);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers show up in later
     * checks.
     */
    public List<QrError> getErrors() {
        return this.errors;
    }

    // Decodes an obfuscated string stored in encodedBytes.
    private static String decodeString(int lenSeed, short key, short shift) {
        // Output has lenSeed + 2 bytes. The first byte is 116 - 2 * shift, and each next byte is
        // the previous one minus encodedBytes[offset] plus 2, with offset starting at key + 4.
        // With shift 10 and table entries 3 and 5 there, lenSeed 1 gives bytes 96, 95, 92.
        int decodeSeed = 116 - (shift * 2);
        byte[] temp = encodedBytes;
        int outputLength = 2 + lenSeed;
        int offset = key + 4;
        byte[] output = new byte[outputLength];
        int maxIndex = outputLength - 1;
        int index = 0;
        while (true) {
            output[index] = (byte) decodeSeed;
            if (index == maxIndex) {
                break;
            }
            index++;
            decodeSeed = decodeSeed - temp[offset] + 2;
            offset++;
        }
        // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte's low 8 bits to
        // one char from 0 to 255; intern returns the shared instance for equal text.
        return new String(output, 0).intern();
    }
}

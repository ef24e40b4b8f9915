/*
 * Maps each top-level tag of the QR data to its two-character code and to a camel-case name. The
 * nested SubTag enum does the same for the tags inside templates, and its codes are only unique
 * within one template.
 */
package com.pelvinex.mvisa;

/**
 * Tags of a merchant-presented QR code, coded as in the EMV layout. SubTag holds the tags inside
 * the additional-data (62) and merchant-language (64) templates.
 */
public enum QRCodeTag {
    PAYLOAD_FORMAT_INDICATOR("00", "payloadFormatIndicator"),
    MERCHANT_ID("02", "merchantId"),
    MERCHANT_CATEGORY_CODE("52", "merchantCategoryCode"),
    CURRENCY_CODE("53", "currencyCode"),
    TRANSACTION_AMOUNT("54", "transactionAmount"),
    TIP_AND_FEE_INDICATOR("55", "tipAndFeeIndicator"),
    CONVENIENCE_FEE_AMOUNT("56", "convenienceFeeAmount"),
    CONVENIENCE_FEE_PERCENTAGE("57", "convenienceFeePercentage"),
    COUNTRY_CODE("58", "countryCode"),
    MERCHANT_NAME("59", "merchantName"),
    CITY_NAME("60", "cityName"),
    POSTAL_CODE("61", "postalCode"),
    ADDITIONAL_DATA_FIELD_TEMPLATE("62", "additionalDataFieldTemplate"),
    CRC("63", "crc"),
    MERCHANT_INFORMATION_LANGUAGE_TEMPLATE("64", "merchantInformationLanguageTemplate");

    /**
     * Two-character code as it appears in the data, e.g. "54" for the transaction amount.
     */
    public final String tagCode;
    public final String tagName;

    QRCodeTag(String tagCode, String tagName) {
        this.tagCode = tagCode;
        this.tagName = tagName;
    }

    public enum SubTag {
        BILL_ID("01", "billId"),
        MOBILE_NUMBER("02", "mobileNumber"),
        STORE_ID("03", "storeId"),
        LOYALTY_NUMBER("04", "loyaltyNumber"),
        REFERENCE_ID("05", "referenceId"),
        CONSUMER_ID("06", "consumerId"),
        TERMINAL_ID("07", "terminalId"),
        PURPOSE("08", "purpose"),
        ADDITIONAL_CONSUMER_DATA_REQUEST("09", "additionalConsumerDataRequest"),
        /**
         * Codes repeat across templates: "01" is both BILL_ID and
         * MERCHANT_NAME_ALTERNATE_LANGUAGE, so a code alone does not pick one SubTag without
         * knowing its template.
         */
        LANGUAGE_PREFERENCE("00", "languagePreference"),
        MERCHANT_NAME_ALTERNATE_LANGUAGE("01", "merchantNameAlternateLanguage");

        public final String tagCode;
        public final String tagName;

        SubTag(String tagCode, String tagName) {
            this.tagCode = tagCode;
            this.tagName = tagName;
        }
    }
}

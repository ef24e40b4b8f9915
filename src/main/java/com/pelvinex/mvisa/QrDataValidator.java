/*
 * Runs every field check on a parsed QR payload map, records each problem in the errors list
 * inherited from QrFieldValidator, and returns that list. Fields are fetched through
 * TagUtils.getTagValue, which returns null for absent tags, so a check receives null instead of
 * failing on a missing key. Any exception, such as a ClassCastException when a tag holds an
 * unexpected type, stops the remaining checks and adds MALFORMED_UNRECOGNIZED_TAG.
 */
package com.pelvinex.mvisa;

import com.pelvinex.mvisa.util.QrFieldValidator;
import com.pelvinex.mvisa.util.TagUtils;

import java.util.HashMap;
import java.util.List;

public class QrDataValidator extends QrFieldValidator {

	/**
	 * qrCode is the raw payload text and is used only by the CRC check. qrDataMap may be keyed by
	 * tag code or by tag name.
	 */
	public List<QrError> validateQrFields(String qrCode, HashMap<String, Object> qrDataMap) {

		try {
			validateMerchantId((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.MERCHANT_ID));
			validateMerchantName((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.MERCHANT_NAME));
			validateMerchantCategoryCode((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.MERCHANT_CATEGORY_CODE));
			validateCityName((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CITY_NAME));
			validateCountryCode((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.COUNTRY_CODE));
			validateCurrencyCode((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CURRENCY_CODE));
			validateTransactionAmount((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TRANSACTION_AMOUNT));
			validateTipAndFeeIndicator((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR));
			validateTipAndFeeAmountPercentage((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
			validateTipAndFeeIndicatorPresence((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR));
			// The flag is inherited state and is read only after the tip and fee calls above, so
			// those calls must stay ahead of this test. When it is true, every fee amount and
			// percentage check is skipped.
			if (!amountPercentageIncluded) {
				validateTipAndFeeValue((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
				// A mismatch reported by validateTipAndFeeValue suppresses the eight amount and
				// percentage checks below.
				if (!errors.contains(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH)) {
					validateConvenienceFeeAmountLength((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
					validateConvenienceFeeAmount((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
					validateConvenienceFeeAmountFormat((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
					validateConvenienceFeeAmountPresence((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_AMOUNT));
					validateConvenienceFeePercentageLength((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
					validateConvenienceFeePercentage((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.TIP_AND_FEE_INDICATOR), (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
					validateConvenienceFeePercentageFormat((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
					validateConvenienceFeePercentagePresence((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE));
				}
			}
			validatePostalCode((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.POSTAL_CODE));
			validatePayloadFormatIndicator((String) TagUtils.getTagValue(qrDataMap, QRCodeTag.PAYLOAD_FORMAT_INDICATOR));
			// The additional data and language templates are nested maps. A non-map value throws
			// ClassCastException here and ends in the catch below.
			validateAdditionalDataTags((HashMap<String, Object>) TagUtils.getTagValue(qrDataMap, QRCodeTag.ADDITIONAL_DATA_FIELD_TEMPLATE));
			validateAdditionalDataLength((HashMap<String, Object>) TagUtils.getTagValue(qrDataMap, QRCodeTag.ADDITIONAL_DATA_FIELD_TEMPLATE));
			validateMerchantLanguageInformation((HashMap<String, Object>) TagUtils.getTagValue(qrDataMap, QRCodeTag.MERCHANT_INFORMATION_LANGUAGE_TEMPLATE));
			validateMerchantLanguageTemplates(qrDataMap);
			// A null qrCode skips only the CRC check. The other checks still run.
			if (qrCode != null) {
				validateCrc(qrCode, (String) TagUtils.getTagValue(qrDataMap, QRCodeTag.CRC));
			}
		} catch (Exception e) {
			errors.add(QrError.MALFORMED_UNRECOGNIZED_TAG);
			e.printStackTrace();
		}

		// This is the inherited errors field itself, not a copy.
		return errors;
	}

}

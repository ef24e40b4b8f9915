package com.pelvinex.mvisa;

import java.util.Currency;

/**
 * ISO 4217 currencies by their numeric code.
 */
public class CurrencyCodes {

    /**
     * Returns null when no ISO 4217 currency has that number.
     */
    public static Currency fromNumericCode(int numericCode) {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numericCode) {
                return currency;
            }
        }
        return null;
    }
}

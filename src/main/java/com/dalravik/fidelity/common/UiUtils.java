package com.dalravik.fidelity.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;

public class UiUtils {

    /** An amount as typed: digits with an optional point and decimals, or a point and decimals. */
    public static final String AMOUNT_PATTERN = "\\d+\\.?\\d*|\\.\\d+";

    public static View showOnlyChild(ViewGroup container, int viewId) {
        return showChildById(container, viewId);
    }

    public static Boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the lock screen restricts input.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static String formatCurrency(double amount, String currencyCode, String currencySymbol) {
        // Grouping and decimal marks come from the default locale, and the given symbol replaces
        // the currency code's own. For example, 1500.0 in a two-decimal currency with symbol "N"
        // gives "N1,500.00" under US English.
        DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol(currencySymbol);
        format.setDecimalFormatSymbols(symbols);
        format.setMultiplier(1);
        return format.format(amount);
    }

    /**
     * Shows the child view group with the given id, hides the other child view groups
     * and returns the shown one (or null if none matched).
     */
    public static View showChildById(ViewGroup container, int viewId) {
        final int childCount = container.getChildCount();
        View view = null;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View child = container.getChildAt(childIndex);
            // Children that are not ViewGroups are left as they are, neither shown nor hidden.
            if (!(child instanceof ViewGroup)) continue;
            // If several children share the id, all of them are shown and the last one is
            // returned.
            if (child.getId() == viewId) {
                child.setVisibility(View.VISIBLE);
                view = child;
            } else
                child.setVisibility(View.GONE);

        }
        return view;
    }
}

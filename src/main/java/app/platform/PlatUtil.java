/*
 * Stateless helpers for the platform code.
 */
package app.platform;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Locale;

public class PlatUtil {

    /** The name given, or when it is empty the currency of the device's locale (USD if none). */
    public static String resolveCurrency(String currencyName) {
        if (!TextUtils.isEmpty(currencyName)) return currencyName;
        try {
            // Currency.getInstance throws for a locale whose country it does not support, and
            // returns null for a region without a currency, which makes getCurrencyCode throw;
            // both cases reach the catch.
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            return "USD";
        }
    }
}

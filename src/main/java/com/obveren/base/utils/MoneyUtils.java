/*
 * Parses numbers leniently and formats money with two decimals. The parse helpers return zero
 * instead of throwing on null or malformed text. Several converters go through text and
 * parseDoubleSafe.
 */
package com.obveren.base.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obveren.core.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyUtils {

    /**
     * Null, blank or unparsable input gives "0.00", and negatives also end as "0.00" through
     * formatDouble's clamp; for example "12.5" gives "12.50" and "-3" gives "0.00".
     */
    public static String formatAmount(@Nullable String amount) {
        String result;

        if (amount == null || "".equals(amount.trim())) {
            result = formatDouble(0D);
        } else {
            try {
                double value = Double.parseDouble(amount);
                result = formatDouble(value);
            } catch (Exception e) {
                result = formatDouble(0D);
            }
        }

        return result;
    }

    /**
     * 格式化整数金额，保留两位小数
     */
    public static String formatInteger(@Nullable Integer amount) {
        // A width of 2 never pads, since even "0.00" is four characters, so the output is the
        // value rounded half-up to two decimals; for example 5 gives "5.00", and negatives are not
        // clamped here.
        return String.format("%1$2.2f", amount == null ? 0D : (double) amount);
    }

    /**
     * 格式化小数
     */
    public static String formatDouble(@Nullable Double amount) {
        // Null and negative values are clamped to "0.00", unlike formatInteger and formatFloat.
        return String.format("%1$2.2f", (amount == null || amount < 0) ? 0D : amount);
    }

    /**
     * Works on the Double's string form and truncates rather than rounds, so 3.14159 gives "3.14"
     * and 2.5 gives "2.50".
     */
    public static String trimToTwoDecimals(@Nullable Double var) {
        String strVar = var + "";
        try {
            if (!strVar.contains(".")) {
                strVar = var + ".00";
            } else {
                String[] parts = strVar.split("\\.");
                if (TextUtils.isEmpty(parts[1])) {
                    strVar = var + ".00";
                } else {
                    if (parts[1].length() == 1)
                        strVar = parts[0] + "." + parts[1] + "0";
                    else if (parts[1].length() == 2)

                    {
                        // 已是两位小数，保持不变
                    } else if (parts[1].length() > 2) {
                        strVar = parts[0] + "." + parts[1].substring(0, 2);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return strVar;
    }

    public static double roundFivePlaces(double var) {
        double responseVar = 0.00;

        try {
            // Rounds to five decimals via text, e.g. 1.234567 becomes 1.23457; the text uses a
            // dot whatever the default locale, so it parses back.
            DecimalFormat df = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.US));
            String formatted = df.format(var);
            responseVar = parseDoubleSafe(formatted);
        } catch (Exception e) {
            Logger.e(e);
        }

        return responseVar;
    }

    /**
     * Null or malformed text yields 0.0, because parseDouble's exceptions are caught; surrounding
     * whitespace is trimmed by parseDouble itself.
     */
    public static double parseDoubleSafe(String var) {
        double responseVar = 0.00;
        try {
            responseVar = Double.parseDouble(var);
        } catch (Exception e) {

        }

        return responseVar;
    }

    /**
     * Round-trips through text, so a null var becomes "null", which fails to parse and gives 0.0.
     */
    public static double toDoubleSafe(Double var) {
        return parseDoubleSafe(var + "");
    }

    /**
     * Accepts decimal text and truncates toward zero, so "7.9" gives 7 and "-7.9" gives -7; values
     * outside int range saturate at Integer.MAX_VALUE or MIN_VALUE.
     */
    public static int parseIntSafe(String var) {
        return (int) parseDoubleSafe(var);
    }

    public static int toIntValue(double var) {
        return (int) toDoubleSafe(var);
    }

    /**
     * Follows the same zero-on-failure rule as parseDoubleSafe, in float precision.
     */
    public static float parseFloatSafe(String var) {
        float responseVar = 0.00f;

        try {
            responseVar = Float.parseFloat(var);
        } catch (Exception e) {

        }

        return responseVar;
    }

    /**
     * 格式化小数
     */
    public static String formatFloat(float amount) {
        return String.format("%1$2.2f", amount);
    }

    /**
     * 格式化为两位小数
     */
    public static String formatTwoDecimals(String value) {
        // Unparsable or null text formats as "0.00".
        return String.format("%1$2.2f", parseDoubleSafe(value));
    }

    // 按倍数向下取整
    public static double  roundToMultiple(double value,double multiple){
        // Scaling to rounded thousandths keeps binary error from losing a step; multiple must be
        // at least 0.0005, otherwise intMultiple is 0 and the division throws ArithmeticException.
        long intValue=Math.round(value*1000);
        long intMultiple=Math.round(multiple*1000);
        // Integer division truncates toward zero; for example 1.27 with 0.05 gives 1270/50 = 25,
        // and 25 × 0.05 = 1.25.
        long times= intValue/intMultiple;
        double resultValue=times* multiple;
        return resultValue;
    }
}

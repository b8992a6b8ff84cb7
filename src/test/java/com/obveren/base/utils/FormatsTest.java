/*
 * Checks the money and text formatting helpers with worked values, including unparseable and null
 * input, a comma-decimal default locale, and phone-number spacing applied in place to an input
 * field.
 */
package com.obveren.base.utils;

import static org.junit.Assert.assertEquals;

import com.obveren.base.widget.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void moneyFormats() {
        assertEquals("1234.50", MoneyUtils.formatAmount("1234.5"));
        // Unparseable text and null both fall back to zero with two decimals rather than throwing.
        assertEquals("0.00", MoneyUtils.formatAmount("abc"));
        assertEquals("0.00", MoneyUtils.formatAmount(null));
        // 3.456 rounds up to 3.46, while trimToTwoDecimals below cuts 1.239 to 1.23 without
        // rounding and pads 1.5 to 1.50.
        assertEquals("3.46", MoneyUtils.formatFloat(3.456f));
        assertEquals("1.23", MoneyUtils.trimToTwoDecimals(1.239));
        assertEquals("1.50", MoneyUtils.trimToTwoDecimals(1.5));
        assertEquals(1.23457, MoneyUtils.roundFivePlaces(1.234567), 0);
        // The fraction is dropped: 3.9 gives 3, not 4.
        assertEquals(3, MoneyUtils.parseIntSafe("3.9"));
        // 10.25 / 0.5 = 20.5, a tie between multiples, and the expected result settles it at 20
        // multiples, 10.0.
        assertEquals(10.0, MoneyUtils.roundToMultiple(10.25, 0.5), 0);
    }

    @Test
    public void moneyFormatsTakeNullAndACommaLocale() {
        assertEquals("0.00", MoneyUtils.formatInteger(null));
        Locale locale = Locale.getDefault();
        // A German default locale writes numbers with a decimal comma; the result must still be
        // 1.23457, and the finally block restores the locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.23457, MoneyUtils.roundFivePlaces(1.234567), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void phoneAndCardFormats() {
        assertEquals("138 1234 5678", TextFormatUtils.formatPhoneNumber("13812345678"));
        // A seven-digit input comes back unchanged.
        assertEquals("1381234", TextFormatUtils.formatPhoneNumber("1381234"));
        assertEquals("138****5678", TextFormatUtils.maskPhoneNumber("13812345678"));
        assertEquals("6222 0202 0011 2233", TextFormatUtils.addSpacesEvery4("6222020200112233"));

        ClearEditText input = new ClearEditText(RuntimeEnvironment.getApplication());
        input.setText("1381");
        // The field is edited in place: a space goes after the third digit, then after the
        // seventh, and a trailing space with nothing after it is removed.
        TextFormatUtils.insertSpaceAtGroupEdge(input);
        assertEquals("138 1", input.getText().toString());
        input.setText("138 12345");
        TextFormatUtils.insertSpaceAtGroupEdge(input);
        assertEquals("138 1234 5", input.getText().toString());
        input.setText("138 ");
        TextFormatUtils.insertSpaceAtGroupEdge(input);
        assertEquals("138", input.getText().toString());

        TextFormatUtils.setFormattedPhone(input, "13812345678");
        assertEquals("138 1234 5678", input.getText().toString());
        // The cursor ends after all 13 characters, 11 digits plus 2 spaces.
        assertEquals(13, input.getSelectionStart());
    }
}

/*
 * Formats phone numbers and similar digit strings for display. It groups digits 3-4-4 or in fours
 * with spaces, masks the middle of a number, and keeps an input field's cursor at the end after
 * its text is replaced. All methods are static and keep no state; the EditText helpers rewrite the
 * field's text and then move the selection to the end.
 */
package com.obveren.base.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.obveren.base.widget.ClearEditText;
import com.obveren.core.utils.Logger;

/**
 * 手机号等文本的格式化
 */
public class TextFormatUtils {


    /**
     * 处理集合边界上的空格
     *
     * @param editText 输入框
     */
    public static void insertSpaceAtGroupEdge(ClearEditText editText) {
        // Only lengths 4 and 9 are handled, the points just after the 3-digit group and the
        // 3+space+4 groups; any other length leaves the field unchanged.
        String newText = editText.getText().toString();
        int length = newText.length();
        if (length == 4) {
            String result = newText.substring(3);
            String oldText = newText.substring(0, 3);
            // A trailing space at this length means the user deleted back over a group, so "138 "
            // becomes "138". Otherwise a space is inserted before the new character, so "1381"
            // becomes "138 1".
            if (result.equals(" ")) {
                editText.setText(oldText);
                editText.setSelection(oldText.length());
            } else {
                String newTextStr = newText.substring(0, 3) + " " + newText.substring(3);
                editText.setText(newTextStr);
                editText.setSelection(newTextStr.length());
            }

        } else if (length == 9) {
            String result = newText.substring(8);
            String oldText = newText.substring(0, 8);
            // Same rule for the second gap: "138 1234 " is trimmed to "138 1234", while "138
            // 12345" becomes "138 1234 5".
            if (result.equals(" ")) {
                editText.setText(oldText);
                editText.setSelection(oldText.length());
            } else {
                String newTextStr = newText.substring(0, 8) + " " + newText.substring(8);
                editText.setText(newTextStr);
                editText.setSelection(newTextStr.length());
            }
        }
    }


    /**
     * 格式化手机号码
     *
     * @param et    输入框
     * @param phone 手机号码
     */
    public static void setFormattedPhone(EditText et, String phone) {
        try {
            // Spaces are stripped first so an already formatted input still counts as 11 digits;
            // any other length is shown exactly as passed, spaces included. A null phone throws
            // here and is only logged, leaving the field unchanged.
            String result = phone.replaceAll(" ", "");
            if (result.length() == 11) {
                phone = result.substring(0, 3) + " " + result.substring(3, 7) + " " + result.substring(7, 11);
                et.setText(phone);
            } else {
                et.setText(phone);
            }
            moveCursorToEnd(et);
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * 系统默认格式化手机号码
     *
     * @param phone 格式化手机号码
     */
    public static String formatPhoneNumber(String phone) {
        try {
            // Unlike setFormattedPhone, spaces are not stripped, so an already formatted
            // 13-character number is returned unchanged. For example, "13812345678" becomes "138
            // 1234 5678".
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return phone;
    }

    /**
     * 规则 ： 字符串4个一组对其分割 使用空格
     *
     * @param txt 待分割的字符串
     */
    public static String addSpacesEvery4(String txt) {
        try {
            String result = "";
            for (int i = 0; i < txt.length(); i++) {
                result = result + txt.charAt(i);
                // A space follows every fourth character, so "123456789" gives "1234 5678 9"; for
                // lengths that are multiples of four, the extra trailing space is removed below.
                if ((i + 1) % 4 == 0) {
                    result += " ";
                }
            }
            if (result.endsWith(" ")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        } catch (Exception e) {
            Logger.e(e);
        }
        // Reached when txt is null, which makes txt.length() throw; null is then returned.
        return txt;
    }


    /**
     * 移动光标到最后
     *
     * @param et 输入框
     */
    public static void moveCursorToEnd(EditText et) {
        // getText() is read outside the try, so only setSelection failures are caught; an empty
        // field leaves the selection as it is.
        String mPhone = et.getText().toString();
        try {
            if (!TextUtils.isEmpty(mPhone) && mPhone.length() > 0) {
                et.setSelection(mPhone.length());

            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * 掩码处理手机号码
     *
     * @param info 待处理手机号码
     * @return 中间四位替换为****的号码
     */
    public static String maskPhoneNumber(String info) {
        // Keeps the first three characters and those at indices 7 to 10, so "13812345678" becomes
        // "138****5678". Input shorter than 11 characters throws StringIndexOutOfBoundsException,
        // anything after the 11th character is dropped, and nothing is caught here.
        return info.substring(0,3)+"****"+info.substring(7,11);
    }
}

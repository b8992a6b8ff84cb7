package com.obveren.account.http.model;

/**
 * 密码有效期提示Model: code "100" 有效, "102" 即将过期, "103" 未设置密码, 其他(如 "101" 已过期)需修改;
 * message 为提示语。
 */
public class PasswordValidityModel {

    public PasswordValidityModel() {

    }

    /**
     * A string, so compare with equals against "100", not as a number.
     */
    public String code;

    public String message;
}

package com.obveren.base.utils;

/**
 * Values the pay server's SMS calls name their caller and the SMS by.
 */
public class AppConstants {
    /** The SMS of finding the pay password (MESSAGETYPE). */
    public static final String MESSAGE_TYPE = SmsApi.SMSType.SMS_FINDPAYPWD.name();
    /** Where the call comes from. */
    public static final String SOURCE_TYPE = "android";
}

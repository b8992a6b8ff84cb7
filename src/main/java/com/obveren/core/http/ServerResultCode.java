package com.obveren.core.http;

/**
 * 请求结果码。code is the value the server sends for it, null for results made on this side.
 */
public enum ServerResultCode {
    OK("0"),
    NEED_LOGIN("401"),
    IS_BINDED_WECHAT("24"),
    IS_BIND_TRC_ACCOUNT("25"),
    MUST_RESET_LOGIN_PWD("601"),
    NEED_IMAGE_CAPTCHA("8"),
    NO_DATA(null),
    NETWORK_ERROR(null),
    TIME_OUT(null),
    SERVER_DOWN(null),
    DATA_PARSE_ERROR(null),
    CANCELED_BY_USER(null),
    UNKNOWN_ERROR(null);

    /**
     * RESPONSECODE of a successful answer in the OUTPUT/RESPONSECODE envelope.
     */
    public static final String RESPONSE_CODE_OK = "000000";

    private final String code;

    ServerResultCode(String code) {
        this.code = code;
    }

    /**
     * The server's "code" value (or an envelope RESPONSECODE); unknown values give UNKNOWN_ERROR.
     */
    public static ServerResultCode fromCode(String code) {
        // The envelope's success code "000000" is checked first because no constant holds it; "0"
        // maps to OK below.
        if (RESPONSE_CODE_OK.equals(code)) {
            return OK;
        }
        for (ServerResultCode value : values()) {
            // Skips null-coded entries, so a null or unknown code never matches one and ends in
            // UNKNOWN_ERROR.
            if (value.code != null && value.code.equals(code)) {
                return value;
            }
        }
        return UNKNOWN_ERROR;
    }

    /**
     * The envelope's RESPONSECODE.
     */
    public static ServerResultCode fromResponseCode(String responseCode) {
        return fromCode(responseCode);
    }
}

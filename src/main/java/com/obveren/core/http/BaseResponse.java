package com.obveren.core.http;

/**
 * Body type of requests whose answer carries no data.
 */
public class BaseResponse {
    /**
     * The class has no fields, so one shared instance is enough.
     */
    public static final BaseResponse instance = new BaseResponse();
}

/*
 * The HTTP methods ApiClient can send; buildCall maps each to its OkHttp builder call.
 */
package io.prinevel.cube.utils.http;

/**
 * Http 访问方法
 */

public enum RequestType {
    GET, POST, PUT, DELETE
}

/*
 * Shared helpers for tests that use a real HTTP server and wait for callbacks on the main looper.
 * start binds a JDK HttpServer to a free loopback port, url builds addresses on that port, answer
 * writes a status and a body, and await polls a condition while running the Robolectric main
 * looper.
 */
package com.obveren.core;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Test helpers: a local HTTP server on 127.0.0.1 and a wait that runs the main looper.
 */
public class TestHttp {
    public static HttpServer start(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws IOException {
        // HttpServer takes -1 to mean no body at all and 0 to mean chunked output of unknown
        // length, so an empty array is sent as -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of the given size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper, advancing its clock, until done says true, for at most 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is measured in wall-clock time, while each round moves the looper clock
        // forward by 10 ms so that delayed posts also become due.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to post their results before the
            // looper runs.
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}

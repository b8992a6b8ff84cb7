package com.obveren.core.utils.exception;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ExceptionReporterTest {
    @Test
    public void reportReachesEveryListener() throws Exception {
        final BlockingQueue<Throwable> first = new ArrayBlockingQueue<>(4);
        final BlockingQueue<Throwable> second = new ArrayBlockingQueue<>(4);
        ExceptionReporter.addListener(first::add);
        ExceptionReporter.addListener(second::add);
        IllegalStateException e = new IllegalStateException("boom");
        ExceptionReporter.report(e);
        assertSame(e, first.poll(5, TimeUnit.SECONDS));
        assertSame(e, second.poll(5, TimeUnit.SECONDS));
    }
}

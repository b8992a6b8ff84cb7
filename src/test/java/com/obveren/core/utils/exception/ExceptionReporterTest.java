/*
 * Tests that ExceptionReporter.report hands the same throwable to every registered listener, and
 * that a listener which throws does not stop a later listener from hearing the report exactly
 * once. Delivery is checked through bounded queues polled with a timeout, so the listeners may run
 * on another thread.
 */
package com.obveren.core.utils.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ExceptionReporterTest {
    @Test
    public void reportReachesEveryListener() throws Exception {
        final BlockingQueue<Throwable> first = new ArrayBlockingQueue<>(4);
        final BlockingQueue<Throwable> second = new ArrayBlockingQueue<>(4);
        ExceptionReporter.addListener(first::add);
        ExceptionReporter.addListener(second::add);
        IllegalStateException e = new IllegalStateException("boom");
        ExceptionReporter.report(e);
        // Poll waits up to five seconds for a report made on another thread; on timeout it returns
        // null and assertSame fails.
        assertSame(e, first.poll(5, TimeUnit.SECONDS));
        assertSame(e, second.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aThrowingListenerDoesNotQueueReportsWithoutEnd() throws Exception {
        final AtomicBoolean failing = new AtomicBoolean(true);
        final AtomicInteger calls = new AtomicInteger();
        ExceptionReporter.addListener(t -> {
            if (failing.get()) throw new IllegalStateException("listener");
        });
        ExceptionReporter.addListener(t -> calls.incrementAndGet());
        ExceptionReporter.report(new IllegalStateException("boom"));
        // The half-second sleep gives the reporter time to deliver more than once; a count above 1
        // means the report was delivered again after the first listener threw.
        Thread.sleep(500);
        failing.set(false);
        assertEquals(1, calls.get());
    }
}

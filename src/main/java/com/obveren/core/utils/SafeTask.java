/*
 * Runnable base class whose `run` calls the subclass's `execute` and reports any throwable instead
 * of rethrowing it.
 */
package com.obveren.core.utils;

import com.obveren.core.utils.exception.ExceptionReporter;

/**
 * <p>安全异步任务</p>
 * <p>发生异常时上报</p>
 */
public abstract class SafeTask implements Runnable {

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public abstract void execute() throws Exception;
}

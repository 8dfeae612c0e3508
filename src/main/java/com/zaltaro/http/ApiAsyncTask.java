/*
 * Thread-based API task whose subclasses define the work and a cancellation hook.
 */
package com.zaltaro.http;

public abstract class ApiAsyncTask extends Thread {

    @Override
    public abstract void run();

    public abstract void cancel(boolean mayInterruptIfRunning);
}

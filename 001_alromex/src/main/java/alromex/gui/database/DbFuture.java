package alromex.gui.database;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future whose result or error is delivered through a callback.
 *
 */
public class DbFuture<E> implements Future<E> {

    
    /**
     * Kept apart from mResult so that a null response still counts as received.
     */
    private boolean mResultReceived = false;
    private E mResult;
    private Throwable exception;
    private boolean cancelled = false;
    
    /**
     * @see java.util.concurrent.Future#isCancelled()
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * @see java.util.concurrent.Future#isDone()
     */
    public boolean isDone() {
        // Done once a result, an error or a cancel has been recorded; the first error stays in
        // place and is thrown ahead of any later result.
        return mResultReceived || exception != null || isCancelled();
    }
    
    /**
     * @see java.util.concurrent.Future#cancel(boolean)
     */
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling only wakes waiters; it does not stop whoever will call onResponse, and get()
        // still waits for a result or error afterwards.
        if (!isDone()) {
            cancelled = true;
            notifyAll();
            return true;
        }
        return false;
    }
    
    /**
     * @see java.util.concurrent.Future#get()
     */
    public E get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // With a null timeout doGet waits without limit, so a timeout cannot occur here.
            throw new AssertionError(e);
        }
    }
    
    /**
     * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
     */
    public E get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is truncated to whole milliseconds, so 500 microseconds becomes 0 and the
        // call does not wait at all.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * Internal get implementation
     * @param timeoutMs number of milliseconds remaining to wait for a result.
     * <code>null</code> means wait forever.  Zero means don't wait at all.
     * @return the received result.  If an error was reported, it is
     * wrapped in an {@link ExecutionException} and thrown.
     * @throws InterruptedException if the waiting thread is interrupted
     * @throws ExecutionException wrapper for the error that was reported.
     * @throws TimeoutException if no result is set to this future object
     * after waiting.
     */
    private synchronized E doGet(Long timeoutMs) 
    throws InterruptedException, ExecutionException, TimeoutException {
        // An error wins over a result when both have been delivered.
        if (exception != null) {
            throw new ExecutionException(exception);
        } else if (mResultReceived) {
            return mResult;
        } else if (timeoutMs == null) {
            // Waits in a loop: a spurious wakeup or a notify from cancel goes back to waiting
            // until an error or a result arrives.
            while (exception == null && !mResultReceived) {
                wait(0L);
            }
        } else if (timeoutMs > 0) {
            wait(timeoutMs);
        }
        // Checked again after waking, since the wake may come from an error, a result, a cancel or
        // the timeout running out.
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (!mResultReceived) {
            throw new TimeoutException();
        }
        return mResult;
    }

    /**
     * Set the result and wake up waiting threads.
     * @param response the result
     */
    public synchronized void onResponse(E response) {
        mResultReceived = true;
        mResult = response;
        notifyAll();
    }

    /**
     * Set the error and wake up waiting threads.
     * @param error the error
     */
    public synchronized void onErrorResponse(Exception error) {
        exception = error;
        notifyAll();
    }
    
}

package com.bt.reporting;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * This class enables a common timeout mechanism
 *
 * Note: the receiver will need to use the getSuccess() accessor to determine whether the 
 * result or exception was that expected
 *
 * @param <T>
 */
class TimeOut<T> {
	private TimeUnit timeUnit;
	private long timeout;
	private Callable<T> targetCallable;
	private T result = null;
	private Exception exception = null;
	private boolean success = false;
    private boolean timedOut = false;
	
	// Single-thread pool running the callable so it can be cancelled on timeout
	private ExecutorService executor;
	private Future<T> future;

	/**
	 * Each instance owns a one-thread pool that execute() always shuts down. A second execute() on
	 * the same instance is rejected and returns null.
	 */
	public TimeOut(Callable<T> targetCallable, long timeout, TimeUnit timeUnit) {
		this.targetCallable = targetCallable;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
		
		executor = Executors.newFixedThreadPool(1);
	}

    /**
     *
     * Execute the function and return a result otherwise return null
     * If there is a timeout, cancellation or interruption then the result will be null
     * If the result T is null, but there is no exception, then the receiver should use getTimedOut() to
     * determine whether there was an timeout, and if not, getException() will provide a possible cause
     *
     * @return null if timed out or another exception stops it returning
     * @throws ExecutionException
     */
	public T execute() throws ExecutionException {
		
		try {
			future = executor.submit(targetCallable);
		} catch (RejectedExecutionException e) {
			// shouldn't happen as the executor nothing more than a pool waiting to happen
			exception = e;
			executor.shutdown();
			return null;
		} catch (NullPointerException e) {
			// happens if targetCallable is null
			exception = e;
			executor.shutdown();
			return null;
		}
		try {
			// A timeout of zero or less returns a TimeoutException at once unless the task has
			// already finished.
			result = future.get(this.timeout, this.timeUnit);
		} catch (TimeoutException e) {
			// cancel(true) interrupts the worker thread, but the shutdown in finally does not wait
			// for it to stop.
			future.cancel(true);
            timedOut = true;
            return null;
		} catch (CancellationException e) {
			// Noting it as a possible exception for receiver
			exception = e;
			return null;
		} catch (InterruptedException e) {
			// If it is interrupted, leave result & success unchanged
			exception = e;
			future.cancel(true);
			Thread.currentThread().interrupt();
            return null;
		} catch (ExecutionException e) {
			// The cause is left wrapped. Callers unwrap it with getCause() to rethrow their own
			// checked exception.
			exception = e;
			// Throw here so the receiver is explicitly aware it happened & can pick it up through catch()
			// The IOException through getCause() gets checked to see whether it was thrown in the underlying callable
			throw e;
		} finally {
			executor.shutdown();
		}
        // success is set only for a non-null result. A callable that legitimately returns null
        // ends with success, timedOut and exception all unset.
        if(result != null)
            success = true;

		return result;
	}

	public boolean getSuccess() {
		return success;
	}

    public boolean getTimedOut() {
        return timedOut;
    }

    public Exception getException() {
        return exception;
    }
}

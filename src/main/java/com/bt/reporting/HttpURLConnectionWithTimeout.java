package com.bt.reporting;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 *
 * This implements getResponseCode(), connect() & getInputStream() with HttpURLConnection
 * with the addition of timing out of a specified amount
 *
 */
class HttpURLConnectionWithTimeout {

    private static String TAG = HttpURLConnectionWithTimeout.class.getName();

    private HttpURLConnection urlConnection;
    private long readTimeout;
    private long connectTimeout;
    private TimeUnit timeUnit;

    /**
     * The connect and read timeouts are both measured in timeUnit.
     */
    private HttpURLConnectionWithTimeout(HttpURLConnection urlc, long connectTimeout, long readTimeout, TimeUnit timeUnit) {
        this.urlConnection = urlc;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.timeUnit = timeUnit;
    }

    /**
     * Both timeouts are in milliseconds. connectTimeout bounds connect() and getResponseCode(),
     * and readTimeout bounds getInputStream().
     */
    public HttpURLConnectionWithTimeout(HttpURLConnection urlc, long connectTimeout, long readTimeout) {
        this.urlConnection = urlc;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        timeUnit = TimeUnit.MILLISECONDS;
    }

    /**
     *
     * Connects by opening the input stream; a timeout is not reported to the caller
     *
     * @throws IOException
     */
    public void connect() throws IOException {

        // Use the timeout class to connect with timeout
        TimeOut<Integer> timedCallable = new TimeOut<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The stream is opened only to force the request through, and it is then
                // discarded. The 0 is a placeholder, because execute() needs a value.
                urlConnection.getInputStream();
                return 0;
            }
        }, connectTimeout, timeUnit);
        try {
            // A timeout makes execute() return null and this method return normally. An
            // interruption or a non-IO failure does the same.
            timedCallable.execute();
        }
        catch (ExecutionException unexpectedException) {
            // Note that we only catch unexpected IOExceptions - getInputStream() raises an IOException that others of our calls don't (such as getResponseCode())
            if(unexpectedException.getCause() instanceof IOException)
                throw (IOException)unexpectedException.getCause();
            else
                Log.w(TAG, "Internal Error - shouldn't have got here " + unexpectedException.toString());
        }
    }

    /**
     *
     * Result is returned directly, null on timeout
     *
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {

        // Use the timeout class to read with timeout or return null
        TimeOut<InputStream> timedCallable = new TimeOut<InputStream>(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                // Each call opens its own stream, so a stream opened earlier by connect() is not
                // reused here.
                return urlConnection.getInputStream();
            }
        }, readTimeout, timeUnit);
        try {
            return timedCallable.execute();
        }
        catch (ExecutionException unexpectedException) {
            // Note that we only catch unexpected IOExceptions - this call raises an IOException that others of our calls don't (such as getResponseCode())
            if(unexpectedException.getCause() instanceof IOException)
                throw (IOException)unexpectedException.getCause();
            else
                Log.w(TAG, "Internal Error - shouldn't have got here " + unexpectedException.toString());
        }
        // Reached on timeout, interruption or a non-IO failure, so callers must check for null
        // before reading.
        return null;
    }

    /**
     *
     * Result is returned directly
     *
     * @throws IOException
     */
    public int getResponseCode() throws IOException {


        // Use the timeout class to connect with timeout or return default response code
        TimeOut<Integer> timedCallable = new TimeOut<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // getResponseCode() connects if needed and reads the response headers.
                // connectTimeout therefore covers the whole round trip, not just the socket
                // connect.
                return urlConnection.getResponseCode();
            }
        }, connectTimeout, timeUnit);
        try {
            // Unboxing happens at the return statement, so a null from a timeout fails here rather
            // than inside execute().
            Integer result = timedCallable.execute();
            return result;
        }
        catch (ExecutionException unexpectedException) {
            // Pass an IOException from the underlying call on to the caller
            if(unexpectedException.getCause() instanceof IOException)
                throw (IOException)unexpectedException.getCause();
            else
                Log.w(TAG, "Internal Error - shouldn't have got here " + unexpectedException.toString());
        }
        catch (Exception unexpectedException2) {
            // A timeout leaves a null result, which ends up here when unboxed
            Log.w(TAG, "Internal Error - caught an unexpected exception " + unexpectedException2.toString());
        }

        // In all bar the most unforseen of errors now return an internal error
        return HttpURLConnection.HTTP_INTERNAL_ERROR;
    }
}

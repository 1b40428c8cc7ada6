package com.bt.reporting;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 *
 * This partial implementation of InetAdress facilitates getAllByName()
 * with the addition of timing out of a specified amount
 *
 */
class InetAddressWithTimeout {

    private static String TAG = InetAddressWithTimeout.class.getName();

    /**
     * This is an instance method because TimeOutInetAddress is an inner class and needs an
     * enclosing instance to be created.
     */
    private TimeOutInetAddress getNewTimeOutInetAddress(String domain) {
        return new TimeOutInetAddress(domain);
    }

    /**
     *
     * Returns null on timeout; an UnknownHostException from the lookup is passed on
     *
     * @throws UnknownHostException
     */
    private static InetAddress[] getAllByName(String domain, long timeout, TimeUnit timeUnit) throws UnknownHostException {

        // Use the timeout class to get the address with timeout or return null
        TimeOut<InetAddress[]> timedCallable = new TimeOut<InetAddress[]>(new InetAddressWithTimeout().getNewTimeOutInetAddress(domain), timeout, timeUnit);
        // Each lookup gets its own TimeOut and single-thread pool. A lookup still blocked after
        // its timeout does not hold up later lookups.
        try {
            return timedCallable.execute();
        }
        catch (ExecutionException unexpectedException) {
            // Note that we only catch an UnknownHostException - getAllByName() raises the exception we need, throw and don't wait for a timeout if that exception occurs
            if(unexpectedException.getCause() instanceof UnknownHostException)
                throw (UnknownHostException)unexpectedException.getCause();
            else
                Log.e(TAG, "Internal Error - shouldn't have got here " + unexpectedException.toString());
        }
        // A null here means no answer within the timeout or an unexpected failure. It does not
        // mean the name failed to resolve, which throws instead.
        return null;
    }

    /**
     * The timeout is in milliseconds.
     */
    public static InetAddress[] getAllByName(String domain, long timeout) throws UnknownHostException {
        return getAllByName(domain, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     *
     * This class throws an exception on domain that cannot be resolved
     *
     */
    private class TimeOutInetAddress implements Callable<InetAddress[]> {

        private String domain;

        public TimeOutInetAddress(String domain) {
            this.domain = domain;
        }

        @Override
        public InetAddress[] call() throws Exception {
            return InetAddress.getAllByName(domain);
        }
    }
}

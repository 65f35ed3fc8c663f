package com.ixleria.io;

/**
 * Receives progress callbacks from MeteredInputStream as the bytes read pass each step.
 */
public interface IMeteredInputStreamListener
{

    /**
     * 
     * @param percent percent complete
     * @param bytes total bytes read by MeteredInputStream.
     */
    public void increment(long percent, long bytes);

}

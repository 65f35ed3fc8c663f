/*
 * Turns running byte totals into whole percentages of a fixed size and calls increment only when
 * the percentage changes. It calls increment with 100 again once the total reaches the size.
 * Subclasses override the empty increment to receive these calls.
 */
package com.ixleria.io;

public class MeteredInputStreamAdapter implements IStreamListener
{
    long size = 0;
    int step = 0;

    public MeteredInputStreamAdapter(long size)
    {
        this.setSize(size);
    }

    /**
     * @param size
     */
    public void setSize(long size)
    {
        this.size = size;
    }

    public void updateTotal(int total)
    {
        int pc = (int) (((float) total / (float) this.size) * 100f);
        if (step != pc)
        {
            step = pc;
            increment(step, total);
        }
        if (total >= size)
            this.increment(100, total);
    }

    public void increment(long step, long bytes)
    {
    }
}

package nim;

import java.util.Date;

/**
 * Simulate reasonable delays in the computer responses.
 * 
 */
public class DelayManager
{

    /**
     * @invariant the number of elements of the game upon its creation.
     */
    private final int size;

    /**
     * @invariant maximum delay in milliseconds.
     */
    private final int delay;

    /**
     * @invariant true if the delays mimic the last measured opponent times.
     */
    private final boolean mimic;

    /**
     * @invariant the last three measured delays in milliseconds.
     */
    private int[] refDelay;

    /**
     * @invariant system time at the start of the timer.
     */
    private long t0;

    /**
     * @invariant the game being played.
     */
    private final Nim nim;

    /**
     * Construct an object capable of generating delays of a random length.
     * 
     * @param delay
     *            number of seconds used as maximum delay.
     * @param nim
     *            the game being played.
     * @param mimic
     *            true to base the delays on the measured times.
     */

    public DelayManager(int delay, Nim nim, boolean mimic)
    {
        this.nim = nim;
        this.size = nim.available();
        // Converted from seconds to milliseconds.
        this.delay = 1000 * delay;
        this.mimic = mimic;
        // All three samples start at the maximum, so mimic mode behaves like the full delay until
        // real times are measured.
        this.refDelay = new int[] { this.delay, this.delay, this.delay };
    }

    /**
     * Generate a random delay whose maximum length depends either on the
     * previous measured times or on the elements left in the game.
     */
    public void delay()
    {
        int rawDelay;

        if (mimic)
        {
            // Uniform in [0, average of the last three measured times).
            rawDelay = ((int) (Math.random()
                * (refDelay[0] + refDelay[1] + refDelay[2]) / 3));
        }
        else
        {
            // The bound shrinks with the elements left. For example, a 3 s delay, size 20 and 10
            // elements left give up to 1500 ms.
            rawDelay = (int) (Math.random() * nim.available() * delay / size);
        }

        try
        {
            // An interrupt only ends the pause early; no exception leaves this method.
            Thread.sleep(rawDelay);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Start measuring a time interval.
     */
    public void startTimer()
    {
        t0 = (new Date()).getTime();
    }

    /**
     * Read the system time and record the difference w.r.t. the time set by
     * the {@link #startTimer()} method.
     */
    public void stopTimer()
    {
        long t1 = (new Date()).getTime();
        long ct = t1 - t0;

        // Updates the delays referential
        refDelay[0] = refDelay[1];
        // Sliding window of three: the oldest sample is dropped and the newest goes last.
        refDelay[1] = refDelay[2];
        refDelay[2] = (int) ct;
    }
}

package nim;

import java.io.Serializable;
import java.util.Observable;

/**
 * Observable class with a way to signal significant events.
 * 
 */
@SuppressWarnings("serial")
public class Discernible extends Observable implements Serializable
{

    /**
     * @invariant delay in milliseconds after each notification.
     */
    private final static int STD_DELAY = 1000;

    /**
     * Notify observers of a significant event, and pause the calling thread for
     * a standard delay.
     * 
     * @param arg
     *            an object describing the event.
     */
    protected void inform(Object arg)
    {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(arg);
        try
        {
            // Observers have already run on this thread; the pause then holds the caller, and an
            // interrupt just shortens it.
            Thread.sleep(STD_DELAY);
        }
        catch (InterruptedException ie)
        {
        }
    }
}

//-----------------------------------------------------------------------------
// Signal
//-----------------------------------------------------------------------------
/**
   A signal flag that supports blocking thread.
*/

public final class Signal {

    private boolean flag = false;

    public boolean getValue() {
        return flag;
    }

    public synchronized void setValue(boolean value) {
        flag = value;
        notify();
    }

    /** Block until the flag is set, waking up at least every timeout milliseconds. */
    public synchronized boolean awaitValue(long timeout) {
        if (flag) {
            return flag;
        }    
        do {
            try { wait(timeout); } 
            catch (InterruptedException e) {}
        } while (!flag);    
        return flag;    
    }

}

//-----------------------------------------------------------------------------
// Signal
//-----------------------------------------------------------------------------
/**
   A signal flag that supports blocking thread.
*/

public final class Signal {

    private boolean flag = false;

    public synchronized boolean getValue() {
        return flag;
    }

    public synchronized void setValue(boolean value) {
        flag = value;
        notifyAll();
    }

    /**
     Block until the flag is set, waking up at least every timeout milliseconds.
     An interrupt ends the wait with the flag as it is, and stays set on the thread.
    */
    public synchronized boolean awaitValue(long timeout) {
        if (flag) {
            return flag;
        }    
        do {
            try { wait(timeout); } 
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return flag;
            }
        } while (!flag);    
        return flag;    
    }

}

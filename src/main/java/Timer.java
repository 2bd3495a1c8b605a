//-----------------------------------------------------------------------------
// Timer
//-----------------------------------------------------------------------------
/**
 A simple stop-watch.  Supports pause/resume and
 automatic restart.
 */
public final class Timer {

    private long startTime;
    private long elapsedTime;
    private boolean paused;

    /** The timeout duration in milliseconds. */
    public long duration;

    /** Create a timer that expires after the specified duration. */
    public Timer(long durationMillis) {
        start(durationMillis);
    }

    /** Create a timer with a duration of 0, which is already expired. */
    public Timer() {
        start(0);
    }

    /**
     Set a specified timeout in the future.
     The timer is unpaused.
     <p>The total elapsed time is reset.  Timers do not accumulate
     elapsed time from start() call to start() call.
    */
    public void start(long durationMillis) {
        this.duration = durationMillis;
        startTime = System.currentTimeMillis();
        elapsedTime = 0;
        paused = false;
    }

    /** Restart the timer with a duration of 0. */
    public void start() {
        start(0);
    }


    /**
     If the timer is expired and not paused, restart it with the new duration.
     Returns true if the timer was restarted.
     */
    public boolean restartIfExpired(long newDurationMillis) {
        if( paused ) { return false; }
        getElapsed();
        if( isExpired() ) {
            start(newDurationMillis);
            return true;
        }
        return false;
    }


    
    public long getElapsed() {
        if( ! paused ) {
            elapsedTime = System.currentTimeMillis() - startTime;
        }
        return elapsedTime;
    }
    
    public void pause() {
        // The time run so far is kept, so resume goes on from it.
        getElapsed();
        paused = true;
    }    

    public void resume() {
        if( ! paused ) { return; }
        startTime = System.currentTimeMillis() - elapsedTime;
        paused = false;
    }    

    /** Uses the elapsed time from the last getElapsed() call. */
    public boolean isExpired() {
        return ( (duration - elapsedTime) <= 0);
    }

}

/*
 * Unit tests of small helpers: fixed-point sine and cosine, the Signal flag that wakes waiting
 * threads, and pausing a Timer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void sineAndCosineInAllFourQuadrants() {
        // Values are scaled so that 90 degrees gives 255; angles below 0 or past 360 wrap, so -30
        // matches 330 and 450 matches 90.
        assertEquals(0, Angles.sinDegrees(0));
        assertEquals(127, Angles.sinDegrees(30));
        assertEquals(255, Angles.sinDegrees(90));
        assertEquals(221, Angles.sinDegrees(120));
        assertEquals(-127, Angles.sinDegrees(210));
        assertEquals(-255, Angles.sinDegrees(270));
        assertEquals(-221, Angles.sinDegrees(300));
        assertEquals(-127, Angles.sinDegrees(-30));
        assertEquals(255, Angles.sinDegrees(450));
        assertEquals(-221, Angles.cosDegrees(150));
    }

    @Test
    public void awaitValueWakesEveryThreadWhenAnotherSetsTheFlag() throws Exception {
        // A second waiter passes 0 and must still finish once the flag is set; the main thread
        // allows 10 seconds but must return within 5.
        final Signal signal = new Signal();
        Thread waiter = new Thread() {
            public void run() {
                signal.awaitValue(0);
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                signal.setValue(true);
            }
        }.start();
        long start = System.currentTimeMillis();
        assertTrue(signal.awaitValue(10000));
        assertTrue(System.currentTimeMillis() - start < 5000);
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void pausedTimerStopsAndResumedTimerGoesOn() throws Exception {
        // With a 150 ms duration, elapsed stays at about 50 while paused, so restartIfExpired(0)
        // fails; after resuming and 200 ms more it is about 250, past 150, so the first restart
        // succeeds and its new 1000 ms period makes the second fail.
        Timer timer = new Timer(150);
        Thread.sleep(50);
        timer.pause();
        long paused = timer.getElapsed();
        assertTrue(paused >= 50);
        Thread.sleep(200);
        assertEquals(paused, timer.getElapsed());
        assertFalse(timer.restartIfExpired(0));
        timer.resume();
        assertFalse(timer.isExpired());
        Thread.sleep(200);
        assertTrue(timer.restartIfExpired(1000));
        assertFalse(timer.restartIfExpired(1000));
    }
}

// Stand-in for the video-analytics SDK's view flags (com.npaw.analytics).
package com.npaw.analytics.video.player;

import java.util.concurrent.atomic.AtomicBoolean;

/** The state of one view, as the adapter's fire methods set it. */
public class Flags {
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean joined = new AtomicBoolean();
    private final AtomicBoolean paused = new AtomicBoolean();
    private final AtomicBoolean seeking = new AtomicBoolean();
    private final AtomicBoolean buffering = new AtomicBoolean();
    private final AtomicBoolean adBreakStarted = new AtomicBoolean();

    public AtomicBoolean isStarted() { return started; }
    public AtomicBoolean isJoined() { return joined; }
    public AtomicBoolean isPaused() { return paused; }
    public AtomicBoolean isSeeking() { return seeking; }
    public AtomicBoolean isBuffering() { return buffering; }
    public AtomicBoolean isAdBreakStarted() { return adBreakStarted; }

    /** A stop ends the view: every flag goes back down. */
    public void reset() {
        started.set(false);
        joined.set(false);
        paused.set(false);
        seeking.set(false);
        buffering.set(false);
        adBreakStarted.set(false);
    }
}

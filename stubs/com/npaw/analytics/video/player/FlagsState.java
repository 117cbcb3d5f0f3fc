// Stand-in for the video-analytics SDK's read-only view of the flags (com.npaw.analytics).
package com.npaw.analytics.video.player;

public class FlagsState {
    private final Flags flags;

    public FlagsState(Flags flags) { this.flags = flags; }

    public boolean isStarted() { return flags.isStarted().get(); }
    public boolean isJoined() { return flags.isJoined().get(); }
    public boolean isBuffering() { return flags.isBuffering().get(); }
    public boolean isAdBreakStarted() { return flags.isAdBreakStarted().get(); }
}

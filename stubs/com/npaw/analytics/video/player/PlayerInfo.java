// Stand-in for the video-analytics SDK's player info getters (com.npaw.analytics).
package com.npaw.analytics.video.player;

/** What an adapter can tell about its player; PlayerAdapter answers null (or false) where it can't. */
public interface PlayerInfo {
    String getPlayerName();
    String getPlayerVersion();
    String getAdapterVersion();
    String getTitle();
    String getResource();
    String getAdResource();
    String getRendition();
    Double getPlayhead();
    void resetPlayhead();
    Double getPlayRate();
    Long getThroughput();
    Long getBitrate();
    String getAudioCodec();
    String getVideoCodec();
    Double getDuration();
    boolean isLive();
    Double getFramesPerSecond();
    Integer getDroppedFrames();
    Double getLatency();
}

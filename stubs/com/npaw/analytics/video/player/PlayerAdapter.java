// Stand-in for the video-analytics SDK's player adapter base (com.npaw.analytics): it sets the view flags and records the events in Collector.
package com.npaw.analytics.video.player;

import android.os.SystemClock;

import com.npaw.analytics.Collector;
import com.npaw.analytics.video.VideoAdapter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The base of a player's adapter. Its fire methods follow a view as the SDK would: no join before
 * start, no pause, seek or buffer before join, one of each at a time, and stop ends the view. Each
 * event sent is recorded with its parameters (the caller's win) and the player's info at that time.
 */
public abstract class PlayerAdapter<T> implements PlayerInfo {
    private static final AtomicInteger lastId = new AtomicInteger();

    private final T player;
    private final VideoAdapter videoAdapter;
    private final Flags flags = new Flags();
    private final FlagsState flagsState = new FlagsState(flags);
    private final String adapterId = "player-" + lastId.incrementAndGet();
    private long startTime, pauseTime, seekTime, bufferTime;

    protected PlayerAdapter(T player, VideoAdapter videoAdapter) {
        this.player = player;
        this.videoAdapter = videoAdapter;
    }

    public T getPlayer() { return player; }
    public VideoAdapter getVideoAdapter() { return videoAdapter; }
    public Flags getFlags() { return flags; }
    public FlagsState getFlagsState() { return flagsState; }
    public String getAdapterId() { return adapterId; }

    /** Ads are reported by the SDK's own ad adapter here; no custom ad schedule is kept. */
    public boolean isCustomAdManagementEnabled() { return false; }
    public boolean allAdsCompleted() { return true; }
    public boolean isPlayingAd() { return videoAdapter != null && videoAdapter.getFlagsState().isAdBreakStarted(); }

    /** What the adapter can't tell about its player. */
    public String getPlayerName() { return null; }
    public String getPlayerVersion() { return null; }
    public String getAdapterVersion() { return null; }
    public String getTitle() { return null; }
    public String getResource() { return null; }
    public String getAdResource() { return null; }
    public String getRendition() { return null; }
    public Double getPlayhead() { return null; }
    public void resetPlayhead() { }
    public Double getPlayRate() { return null; }
    public Long getThroughput() { return null; }
    public Long getBitrate() { return null; }
    public String getAudioCodec() { return null; }
    public String getVideoCodec() { return null; }
    public Double getDuration() { return null; }
    public boolean isLive() { return false; }
    public Double getFramesPerSecond() { return null; }
    public Integer getDroppedFrames() { return null; }
    public Double getLatency() { return null; }

    /** Hooks for the player's listeners. */
    public void registerListeners() { }
    public void unregisterListeners() { }

    public void fireStart() { fireStart(null); }
    public void fireStart(Map<String, String> params) {
        if (flags.isStarted().getAndSet(true)) return;
        startTime = SystemClock.elapsedRealtime();
        send("start", params, null);
    }

    public void fireJoin() { fireJoin(null); }
    public void fireJoin(Map<String, String> params) {
        if (!flags.isStarted().get() || flags.isJoined().getAndSet(true)) return;
        sendTimed("join", params, "joinDuration", startTime);
    }

    public void firePause() { firePause(null); }
    public void firePause(Map<String, String> params) {
        if (!flags.isJoined().get() || flags.isPaused().getAndSet(true)) return;
        pauseTime = SystemClock.elapsedRealtime();
        send("pause", params, null);
    }

    public void fireResume() { fireResume(null); }
    public void fireResume(Map<String, String> params) {
        if (!flags.isJoined().get() || !flags.isPaused().getAndSet(false)) return;
        sendTimed("resume", params, "pauseDuration", pauseTime);
    }

    /** A seek begun during a buffer takes the buffer over. */
    public void fireSeekBegin() { fireSeekBegin(null); }
    public void fireSeekBegin(Map<String, String> params) {
        if (!flags.isJoined().get() || flags.isSeeking().getAndSet(true)) return;
        seekTime = flags.isBuffering().getAndSet(false) ? bufferTime : SystemClock.elapsedRealtime();
    }

    public void fireSeekEnd() { fireSeekEnd(null); }
    public void fireSeekEnd(Map<String, String> params) {
        if (!flags.isJoined().get() || !flags.isSeeking().getAndSet(false)) return;
        sendTimed("seek", params, "seekDuration", seekTime);
    }

    /** A buffer while seeking belongs to the seek, unless convertFromSeek turns the seek into a buffer. */
    public void fireBufferBegin() { fireBufferBegin(false, null); }
    public void fireBufferBegin(Boolean convertFromSeek, Map<String, String> params) {
        if (!flags.isJoined().get() || flags.isBuffering().get()) return;
        if (flags.isSeeking().get()) {
            if (!Boolean.TRUE.equals(convertFromSeek)) return;
            flags.isSeeking().set(false);
            bufferTime = seekTime;
        } else {
            bufferTime = SystemClock.elapsedRealtime();
        }
        flags.isBuffering().set(true);
    }

    public void fireBufferEnd() { fireBufferEnd(null); }
    public void fireBufferEnd(Map<String, String> params) {
        if (!flags.isJoined().get() || !flags.isBuffering().getAndSet(false)) return;
        sendTimed("buffer", params, "bufferDuration", bufferTime);
    }

    public void fireStop() { fireStop(null); }
    public void fireStop(Map<String, String> params) {
        if (!flags.isStarted().get()) return;
        send("stop", params, null);
        flags.reset();
    }

    public void fireStopAfterAdBreakStop() { fireStop(); }

    public void fireError(Map<String, String> params) { send("error", params, null); }
    public void fireError(String code, String msg, String errorMetadata, Exception exception) {
        Map<String, String> params = new LinkedHashMap<>();
        if (code != null) params.put("errorCode", code);
        if (msg != null) params.put("errorMsg", msg);
        if (errorMetadata != null) params.put("errorMetadata", errorMetadata);
        fireError(params);
    }

    /** A custom event of the view, under its own name. */
    public void fireEvent(String name) { send(name, null, null); }

    private void sendTimed(String name, Map<String, String> params, String durationKey, long since) {
        send(name, params, Map.of(durationKey, Long.toString(SystemClock.elapsedRealtime() - since)));
    }

    private void send(String name, Map<String, String> params, Map<String, String> extra) {
        Map<String, String> all = new LinkedHashMap<>();
        put(all, "playhead", getPlayhead());
        put(all, "duration", getDuration());
        put(all, "resource", getResource());
        put(all, "title", getTitle());
        put(all, "rendition", getRendition());
        put(all, "bitrate", getBitrate());
        put(all, "throughput", getThroughput());
        put(all, "videoCodec", getVideoCodec());
        put(all, "audioCodec", getAudioCodec());
        put(all, "playrate", getPlayRate());
        put(all, "fps", getFramesPerSecond());
        put(all, "droppedFrames", getDroppedFrames());
        put(all, "latency", getLatency());
        put(all, "live", isLive());
        put(all, "player", getPlayerName());
        put(all, "playerVersion", getPlayerVersion());
        put(all, "adapterVersion", getAdapterVersion());
        if (extra != null) all.putAll(extra);
        if (params != null) all.putAll(params);
        Collector.INSTANCE.record(adapterId, name, all);
    }

    private static void put(Map<String, String> map, String key, Object value) {
        if (value != null) map.put(key, value.toString());
    }
}

/*
 * Holds the playback state that one video stream and one audio stream share. It stores the
 * endpoint URL, the decoded config, the client JSON, a server-clock anchor, pending-request
 * counters, queued token/url/say strings and a small audio segment cache. Most mutators
 * synchronize on the session and call notifyAll, so threads waiting on it re-check after a track
 * reset or seek.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Base64;

import io.yash.meetube.tv.NativeVideo;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoSession {
	public final String userAgent;
	public final NativeVideo nativeVideo;

	public volatile String url;
	public final byte[] config;
	public final JSONObject client;

	public volatile SabrStream videoTrack;
	public volatile SabrStream audioTrack;

	public volatile boolean paused;
	public volatile boolean released;

	public long serverTime;
	public long localTimeBase;
	public float playbackRate;
	public byte[] payload;

	public int pendingCount;
	public int maxPending;
	public String pendingToken;
	public String pendingUrl;
	public String pendingSay;

	public int retryCount;
	public boolean flagged;

	public final TreeMap<Integer, byte[]> sentences = new TreeMap<>();
	public final TreeSet keys = new TreeSet();

	public final HashMap<StreamRepresentation, byte[]> trackStates = new HashMap<>();
	public final HashMap<StreamRepresentation, SegmentTimeline> trackIndex = new HashMap<>();

	public final TreeMap segmentCache = new TreeMap();

	/**
	 * The sabr JSON must contain "url", "config" and "client"; otherwise getString or getJSONObject
	 * throws and no session is created.
	 */
	public VideoSession(String userAgent, JSONObject sabr, StreamRepresentation video, StreamRepresentation audio, long ms, NativeVideo nativeVideo) throws JSONException {
		this.userAgent = userAgent;
		this.nativeVideo = nativeVideo;
		this.url = sabr.getString("url");
		// config is URL-safe Base64; convert to the standard alphabet before decoding
		this.config = Base64.decode(sabr.getString("config").replace('-', '+').replace('_', '/'), Base64.DEFAULT);
		this.client = sabr.getJSONObject("client");
		this.videoTrack = new SabrStream(this, true, video);
		this.audioTrack = new SabrStream(this, false, audio);
		// Pairs the given server time with the current elapsedRealtime, so both values are set
		// together.
		this.setServerTime(ms);
	}

	public static void fillClientInfo(DeviceInfo info, JSONObject json) {
		info.hl = json.optString("hl");
		info.make = json.optString("make");
		info.model = json.optString("model");
		info.version = json.optString("version");
		info.osName = json.optString("osName");
		info.osVersion = json.optString("osVersion");
	}

	public static RequestContext createContext(StreamRepresentation stream) {
		return new RequestContext(stream.itag, stream.lastModified, stream.xtags);
	}

	public synchronized void resetTrack(boolean isVideo) {
		SabrStream old = isVideo ? this.videoTrack : this.audioTrack;
		// The replacement keeps the old stream's format and is published in the volatile field
		// before the old stream's requests are cancelled.
		SabrStream stream = new SabrStream(this, isVideo, old.format);
		if (isVideo) this.videoTrack = stream;
		else this.audioTrack = stream;
		old.cancelRequests(true);
		this.notifyAll();
	}

	public synchronized void setPlaybackState(long ms, float rate, long duration) {
		this.setServerTime(ms);
		this.playbackRate = rate;
		// ms is scaled by 1000, and duration is subtracted at that scale: ms 5000 with duration
		// 200000 drops both tracks' segments that end before 4800000.
		ms *= 1000L;
		this.videoTrack.dropSegmentsBefore(ms - duration);
		this.audioTrack.dropSegmentsBefore(ms - duration);
		this.notifyAll();
	}

	// Keeps at most 6 segments ahead of the audio track's current position
	public synchronized void cacheSegment(StreamRepresentation format, int index, byte[] bytes) {
		// The format is compared by reference, so segments for a replaced audio format are
		// dropped.
		if (format != this.audioTrack.format || !isInWindow(index)) return;
		this.segmentCache.put(index, bytes);
		// headMap(lastIndex + 2) removes keys up to lastIndex + 1, e.g. 11 and below when
		// lastIndex is 10; trimming then discards the farthest indices.
		this.segmentCache.headMap(this.audioTrack.lastIndex + 2).clear();
		while (this.segmentCache.size() > 6) this.segmentCache.pollLastEntry();
	}

	public synchronized void adjustPending(boolean add) {
		this.pendingCount += add ? 1 : -1;
	}

	/**
	 * Each queued string is appended once as ",name:quoted" and then cleared, so a repeat call
	 * adds nothing until it is set again.
	 */
	public synchronized void appendPending(StringBuilder sb) {
		if (this.pendingToken != null) {
			sb.append(",token:").append(JSONObject.quote(this.pendingToken));
			this.pendingToken = null;
		}
		if (this.pendingUrl != null) {
			sb.append(",url:").append(JSONObject.quote(this.pendingUrl));
			this.pendingUrl = null;
		}
		if (this.pendingSay != null) {
			sb.append(",say:").append(JSONObject.quote(this.pendingSay));
			this.pendingSay = null;
		}
	}

	public synchronized boolean isReady() {
		// A maxPending of zero or less is never ready.
		return this.maxPending > 0 && this.maxPending >= this.pendingCount;
	}

	public synchronized void setServerTime(long ms) {
		this.serverTime = ms;
		this.localTimeBase = SystemClock.elapsedRealtime();
	}

	public synchronized boolean isInWindow(int index) {
		// With lastIndex 10, only indices 12 and up qualify.
		return index > this.audioTrack.lastIndex + 1;
	}
}

/*
 * Parses one audio or video stream description from JSON, and turns lists of such streams into a
 * StreamManifest with one video group and one audio group. Each stream is addressed by an internal
 * URI built from its kind and id, optionally followed by a byte offset. buildStreamGroup converts
 * every representation into a format and a track source. It picks the source by whether a frame
 * timeline or a segment index loader is supplied.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StreamRepresentation {
    public final String codecs;
    public final String eotf;
    public final float frameRate;
    public final String mimeType;
    public final long length;
    public final long initStart;
    public final long initEnd;
    public final long indexStart;
    public final long indexEnd;
    public final int itag;
    public final long lastModified;
    public final String xtags;
    public final int streamId;
    public final int width;
    public final int height;
    public final int bitrate;
    public final boolean isVideo;
    public final boolean dynamicRangeCompressed;
    public final String track;
    /**
     * url is the only mutable field and is volatile, so a write on one thread becomes visible to
     * readers on other threads.
     */
    public volatile String url;

    public StreamRepresentation(boolean isVideo, int streamId, JSONObject object) throws JSONException {
        this.isVideo = isVideo;
        this.streamId = streamId;
        this.url = object.optString("url");
        String mimeField = object.getString("mime");
        // The mime field holds a type followed by optional parameters. Example: audio/webm;
        // codecs="opus" gives mimeType audio/webm and codecs opus, taken between the first and
        // last double quote. Without a quote pair, codecs is empty.
        int semicolonIndex = mimeField.indexOf(';');
        String mime = semicolonIndex < 0 ? mimeField : mimeField.substring(0, semicolonIndex);
        this.mimeType = mime.trim();
        int openIndex = mimeField.indexOf('\"');
        int closeIndex = mimeField.lastIndexOf('\"');
        this.codecs = openIndex >= 0 && closeIndex > openIndex ? mimeField.substring(openIndex + 1, closeIndex) : "";
        // eotf is searched after the closing quote and keeps everything after eotf= to the end of
        // the string, trimmed; if it is absent, the field is empty.
        int eotfIndex = mimeField.indexOf("eotf=", Math.max(closeIndex, 0));
        this.eotf = eotfIndex < 0 ? "" : mimeField.substring(eotfIndex + 5).trim();
        this.width = object.optInt("width");
        this.height = object.optInt("height");
        this.frameRate = (float) object.optDouble("fps", 0.0);
        this.bitrate = object.optInt("bitrate");
        this.length = object.optLong("length");
        JSONArray initArray = object.optJSONArray("init");
        JSONArray indexArray = object.optJSONArray("index");
        // init and index are two-element [start, end] arrays; when one is missing, both of its
        // ends are 0.
        this.initStart = initArray != null ? initArray.getLong(0) : 0L;
        this.initEnd = initArray != null ? initArray.getLong(1) : 0L;
        this.indexStart = indexArray != null ? indexArray.getLong(0) : 0L;
        this.indexEnd = indexArray != null ? indexArray.getLong(1) : 0L;
        this.itag = object.optInt("itag");
        long modifiedTime = 0L;
        try {
            // lmt arrives as a string; a non-numeric value leaves lastModified at 0.
            modifiedTime = Long.parseLong(object.optString("lmt", "0"));
        } catch (NumberFormatException ignored) {
        }
        this.lastModified = modifiedTime;
        this.xtags = object.optString("xtags");
        this.track = object.optString("track");
        this.dynamicRangeCompressed = object.optBoolean("drc");
    }

    public static String buildUri(int streamId, boolean isVideo) {
        StringBuilder uri = new StringBuilder();
        // Builds a custom-scheme URI ending in v or a and then the stream id. Video stream 7 ends
        // in v/7, and getUriWithOffset(4096) on it adds /4096.
        uri.append("meetube://");
        uri.append(isVideo ? 'v' : 'a');
        uri.append('/');
        uri.append(streamId);
        return uri.toString();
    }

    public final String getUriWithOffset(long byteOffset) {
        String baseUri = buildUri(streamId, isVideo);
        return new StringBuilder(baseUri).append('/').append(byteOffset).toString();
    }

    public static StreamManifest createManifest(ArrayList videos, ArrayList audios, long durationMs, FrameTimeline timeline, SegmentIndexLoader loader) {
        if (timeline != null) {
            // With a timeline, the given duration is replaced by offsetIndex times stepMicros,
            // divided by 1000, plus a fixed 86400000.
            durationMs = timeline.offsetIndex * timeline.stepMicros / 1000L + 86400000L;
        }
        ArrayList groups = new ArrayList();
        groups.add(buildStreamGroup(0L, C.TRACK_TYPE_VIDEO, videos, timeline, loader));
        groups.add(buildStreamGroup(1L, C.TRACK_TYPE_AUDIO, audios, timeline, loader));
        // A duration of zero or less is passed on as C.TIME_UNSET instead.
        return new StreamManifest(durationMs <= 0L ? C.TIME_UNSET : durationMs, Collections.singletonList(new ParsedTracks(groups)));
    }

    public static StreamGroup buildStreamGroup(long trackGroupId, int trackType, ArrayList representations, FrameTimeline timeline, SegmentIndexLoader loader) {
        ArrayList tracks = new ArrayList();
        Iterator iterator = representations.iterator();
        while (iterator.hasNext()) {
            StreamRepresentation representation = (StreamRepresentation) iterator.next();
            representation.getClass();
            boolean isVideo = representation.isVideo;
            int streamId = representation.streamId;
            FormatBuilder format = new FormatBuilder();
            format.id = String.valueOf(streamId);
            format.containerMimeType = MimeUtil.normalize(representation.mimeType);
            String codecs = representation.codecs;
            // Only the first codec is normalised into sampleMimeType, while codecs keeps the full list.
            format.sampleMimeType = MimeUtil.normalize(MimeUtil.firstCodec(codecs));
            format.codecs = codecs;
            format.bitrate = representation.bitrate;
            if (isVideo) {
                format.width = representation.width;
                format.height = representation.height;
                float frameRate = representation.frameRate;
                // Frame rate is set only when positive, so the 0 default for a missing fps leaves
                // the builder's own value in place.
                if (frameRate > 0.0f) {
                    format.frameRate = frameRate;
                }
                String eotf = representation.eotf;
                boolean smpte2084 = "smpte2084".equals(eotf);
                ColorInfo colorInfo = null;
                // Colour info is attached only for the two named eotf values. The two cases differ
                // only in the third constructor argument, 6 or 7.
                if (smpte2084 || "arib-std-b67".equals(eotf)) {
                    colorInfo = new ColorInfo(C.COLOR_SPACE_BT2020, C.COLOR_RANGE_LIMITED, smpte2084 ? C.COLOR_TRANSFER_ST2084 : C.COLOR_TRANSFER_HLG, null, Format.NO_VALUE, Format.NO_VALUE);
                }
                if (colorInfo != null) {
                    format.colorInfo = colorInfo;
                }
            }
            TrackSource trackSource;
            // With a timeline, the source is a timeline-driven ChunkSource. Without a loader, a
            // SegmentSource is built from the init and index byte ranges and a single stream URI.
            // Otherwise, the loader's cached seek table for this representation feeds a
            // ChunkSource.
            if (timeline != null) {
                Format mediaFormat = format.build();
                trackSource = new ChunkSource(timeline, mediaFormat, representation);
            } else if (loader == null) {
                // Byte ranges are inclusive, so init bytes 0 to 611 give length 612; the index
                // range is measured the same way.
                long initLength = representation.initEnd - representation.initStart + 1L;
                ByteRange initRange = new ByteRange(representation.initStart, initLength, "");
                Format mediaFormat = format.build();
                String streamUri = buildUri(streamId, isVideo);
                List uris = Collections.singletonList(new SourceUri(streamUri));
                long indexLength = representation.indexEnd - representation.indexStart + 1L;
                WindowedTimeRange timeRange = new WindowedTimeRange(initRange, representation.indexStart, indexLength);
                trackSource = new SegmentSource(mediaFormat, uris, timeRange);
            } else {
                Format mediaFormat = format.build();
                SeekTable index = (SeekTable) loader.pieceCache.get(representation);
                trackSource = new ChunkSource(mediaFormat, representation, index);
            }
            tracks.add(trackSource);
        }
        return new StreamGroup(trackGroupId, trackType, tracks);
    }
}

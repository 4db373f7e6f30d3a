/*
 * Static helpers of the SABR codec: the request encoder, the part-framing varint reader and byte
 * skipping; field numbers come from SabrFields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a DeviceInfo request in protobuf wire format and reads the varint framing of answers.
 * encode builds each nested message in its own buffer (state, client, streamer context, buffered
 * ranges, formats). It then wraps each one as a length-delimited field of the outer request. The
 * write helpers leave out zero, null and empty values, so absent fields take no bytes. readVarint
 * and skipBytes read an InputStream and throw SabrTruncatedException when it ends partway through
 * an item.
 */
public final class Equality {

    public static byte[] encode(DeviceInfo info) {
        ByteArrayOutputStream state = new ByteArrayOutputStream();
        writeVarint(state, SabrFields.STATE_VIDEO_HEIGHT, info.videoHeight);
        writeVarint(state, SabrFields.STATE_DRC, info.audioDynamicRange ? 1 : 0);
        writeVarint(state, SabrFields.STATE_TIME_MS, info.timeMs);
        writeVarint(state, SabrFields.STATE_MODE, info.mode);
        writeString(state, SabrFields.STATE_AUDIO_TRACK, info.audioTrack);

        ByteArrayOutputStream client = new ByteArrayOutputStream();
        writeString(client, SabrFields.CLIENT_HL, info.hl);
        writeString(client, SabrFields.CLIENT_MAKE, info.make);
        writeString(client, SabrFields.CLIENT_MODEL, info.model);
        writeString(client, SabrFields.CLIENT_VERSION, info.version);
        writeString(client, SabrFields.CLIENT_OS_NAME, info.osName);
        writeString(client, SabrFields.CLIENT_OS_VERSION, info.osVersion);

        ByteArrayOutputStream context = new ByteArrayOutputStream();
        // The client message is finished before it is nested, so its length prefix is known.
        writeBytes(context, SabrFields.CONTEXT_CLIENT, client.toByteArray());
        writeBytes(context, SabrFields.CONTEXT_PAYLOAD, info.payload);
        // Each cached id and the payload at the same index become one sent item; if cachedPayloads
        // is shorter, get throws IndexOutOfBoundsException.
        for (int i = 0; i < info.cachedIds.size(); i++) {
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            writeVarint(sent, SabrFields.SENT_ID, info.cachedIds.get(i));
            writeBytes(sent, SabrFields.SENT_DATA, info.cachedPayloads.get(i));
            writeBytes(context, SabrFields.CONTEXT_SENT, sent.toByteArray());
        }
        // Each dropped id is its own repeated varint field; an id of 0 is written as nothing,
        // since writeVarint leaves out zero.
        for (Integer id : info.dropIds) {
            writeVarint(context, SabrFields.CONTEXT_DROPPED, id);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBytes(out, SabrFields.REQUEST_STATE, state.toByteArray());
        for (RequestContext format : info.contexts) {
            writeBytes(out, SabrFields.REQUEST_INITIALIZED_FORMATS, encode(format));
        }
        for (SegmentInfo range : info.segmentInfos) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeBytes(bytes, SabrFields.RANGE_FORMAT, encode(range.format));
            writeVarint(bytes, SabrFields.RANGE_START_MS, range.startMs);
            writeVarint(bytes, SabrFields.RANGE_DURATION_MS, range.durationMs);
            writeVarint(bytes, SabrFields.RANGE_FIRST, range.firstSegment);
            writeVarint(bytes, SabrFields.RANGE_LAST, range.lastSegment);
            writeBytes(out, SabrFields.REQUEST_BUFFERED_RANGES, bytes.toByteArray());
        }
        // A null clientInfo leaves the config field out.
        writeBytes(out, SabrFields.REQUEST_CONFIG, info.clientInfo);
        if (info.audioContext != null) {
            writeBytes(out, SabrFields.REQUEST_AUDIO_FORMAT, encode(info.audioContext));
        }
        if (info.videoContext != null) {
            writeBytes(out, SabrFields.REQUEST_VIDEO_FORMAT, encode(info.videoContext));
        }
        writeBytes(out, SabrFields.REQUEST_STREAMER_CONTEXT, context.toByteArray());
        return out.toByteArray();
    }

    /**
     * Encodes one format's itag, last-modified value and xtags; zero values and empty xtags are
     * left out.
     */
    public static byte[] encode(RequestContext format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarint(out, SabrFields.FORMAT_ITAG, format.itag);
        writeVarint(out, SabrFields.FORMAT_LMT, format.lastModified);
        writeString(out, SabrFields.FORMAT_XTAGS, format.xtags);
        return out.toByteArray();
    }

    /** Writes a varint field; zero is the default and is left out. */
    public static void writeVarint(ByteArrayOutputStream out, int field, long value) {
        if (value == 0L) return;
        // Wire type 0 sits in the low three bits, so the tag is just field << 3; for example,
        // field 3 gives tag 24 (0x18).
        writeRawVarint(out, (long) field << 3);
        writeRawVarint(out, value);
    }

    /** Writes a length-delimited field; null is left out. */
    public static void writeBytes(ByteArrayOutputStream out, int field, byte[] value) {
        if (value == null) return;
        // Wire type 2 marks a length-delimited field; for example, field 2 gives tag 0x12,
        // followed by the length and then the bytes.
        writeRawVarint(out, (long) field << 3 | 2);
        writeRawVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    /** Writes a string field; null and "" are left out. */
    public static void writeString(ByteArrayOutputStream out, int field, String value) {
        if (value == null || value.isEmpty()) return;
        writeBytes(out, field, value.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeRawVarint(ByteArrayOutputStream out, long value) {
        // Writes seven bits at a time, low group first, and sets the high bit on every byte but
        // the last; 300 becomes 0xAC 0x02. The unsigned shift means a negative value ends after
        // ten bytes.
        while ((value & ~0x7FL) != 0L) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Reads one part-framing varint (see SabrFields). Returns -1 when the stream ends before its
     * first byte; an end inside it throws SabrTruncatedException.
     */
    public static long readVarint(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) return -1L;
        // The number of leading one bits in the first byte sets the length: 0xxxxxxx is 1 byte,
        // 10xxxxxx is 2, 110xxxxx is 3, 1110xxxx is 4, and anything from 0xF0 up is 5.
        int size = first < 0x80 ? 1 : first < 0xC0 ? 2 : first < 0xE0 ? 3 : first < 0xF0 ? 4 : 5;
        long value = 0L;
        for (int i = 1; i < size; i++) {
            int b = in.read();
            if (b < 0) throw new SabrTruncatedException("sabr answer cut in a varint");
            // Following bytes are little-endian: the second byte is the lowest eight bits of
            // value.
            value |= (long) b << (8 * (i - 1));
        }
        // In the five-byte form, the first byte adds no bits; the result is just the four bytes
        // after it.
        if (size == 5) return value;
        // The free low bits of the first byte are the lowest bits, and the later bytes sit above
        // them; for 0x81 0x02, size is 2, so the result is (0x81 & 63) | 2 << 6 = 1 + 128 = 129.
        return (first & ((1 << (8 - size)) - 1)) | value << (8 - size);
    }

    /** Reads and drops count bytes; the end of the stream before that throws. */
    public static void skipBytes(InputStream in, long count, byte[] scratch) throws IOException {
        while (count > 0L) {
            // Reads in pieces no larger than scratch and counts down by what each read actually
            // returned.
            int read = in.read(scratch, 0, (int) Math.min(count, scratch.length));
            if (read < 0) throw new SabrTruncatedException("sabr answer cut in a skipped part");
            count -= read;
        }
    }

    /**
     * Decodes as UTF-8; String replaces malformed sequences with U+FFFD instead of throwing.
     */
    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

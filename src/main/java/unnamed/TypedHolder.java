/*
 * Adapts one object to many roles: each instance carries a `kind` byte and a `value`, and every
 * method casts `value` to the type it needs, so callers must pair kind, value and method correctly
 * or get a ClassCastException. The largest part is a Matroska/EBML parsing path in which
 * parseElement, readLongElement and readMasterElement are called per element and all read and
 * write one shared EbmlContext (current track, block state, cue lists, segment and seek offsets).
 * A tag-length-value writer built on writeVarint appends fields to a ByteArrayOutputStream. Other
 * methods cover DRM license and provisioning requests, WebVTT-in-MP4 cue parsing, load retry
 * delays and a connection-plan loop.
 */
package unnamed;

import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Surface;

import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput.CryptoData;

import io.yash.meetube.tv.NativeVideo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The constructor fixes `kind` for the life of the object. A few methods switch on it (kind 12
 * versus every other kind), while most simply assume `value` already holds their own delegate
 * type.
 */
public final class TypedHolder implements Extractor, SeekMap, Sampler, SubtitleDecoder, Track, Renderer, Loader, AudioSink, Feature, LicenseCallback, Constants {

    /**
     * Read by init, flush, read and seek to choose between the Track and MimeTypeHandler
     * delegates.
     */
    public final byte kind;
    /**
     * Mutable and not synchronized. Its runtime type is chosen by the constructor or passed in by
     * the caller, and each method casts it on use.
     */
    public Object value;

    /**
     * Picks a default value for each known kind: for example kind 29 gives the
     * ByteArrayOutputStream that writeVarint appends to, and kind 23 gives the LinkedHashSet used
     * by removeListener. Any unlisted kind falls through to an empty CopyOnWriteArrayList, which
     * iterator() can walk.
     */
    public TypedHolder(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.value = new LinkedHashMap<>();
                return;
            case 7:
                this.value = new Scheduler(TaskQueue.instance);
                return;
            case 9:
                this.value = new Object();
                return;
            case 10:
                this.value = new Pipeline((byte) 14);
                return;
            case 12:
                this.value = new MimeTypeHandler("image/jpeg");
                return;
            case 17:
                this.value = new DataBuffer();
                return;
            case 22:
                this.value = new MimeTypeHandler("image/png");
                return;
            case 23:
                this.value = new LinkedHashSet<>();
                return;
            case 27:
                this.value = new TaggedValue((byte) 22);
                return;
            case 29:
                this.value = new ByteArrayOutputStream();
                return;
            default:
                this.value = new CopyOnWriteArrayList<>();
                return;
        }
    }

    /**
     * No checking is done here: the caller must supply a value whose type matches every method it
     * later calls.
     */
    public TypedHolder(Object value, byte kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Always kind 0. The builder gets the content type from config, flags 0 and usage 1. The
     * helper calls are gated by SDK level, so they run only on devices at API 29 and above, and at
     * API 32 and above respectively.
     */
    public TypedHolder(androidx.media3.common.AudioAttributes config) {
        this.kind = 0;
        AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(config.contentType).setFlags(0).setUsage(1);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 29) {
            Api29Helper.apply(builder);
        }
        if (sdkInt >= 32) {
            Api32Helper.prepare(builder);
            Api32Helper.finish(builder);
        }
        this.value = builder.build();
    }

    /**
     * The second byte serves only to pick this overload. `value` stays null here, so any method
     * that dereferences it before it is assigned throws NullPointerException.
     */
    public TypedHolder(byte kind, byte unused) {
        this.kind = kind;
    }

    /**
     * Creates a cached-style pool with zero core threads, no practical thread limit, and 60-second
     * idle expiry. Because a SynchronousQueue holds no tasks, each submit either reuses an idle
     * thread or starts a new one from threadFactory.
     */
    public TypedHolder(NamedThreadFactory threadFactory) {
        this.kind = 28;
        SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
        TimeUnit unit = TimeUnit.SECONDS;
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
    }

    public static SampleInfo unsupported(ErrorInfo errorInfo) {
        Pipeline pipeline = new Pipeline((byte) 14);
        errorInfo.getClass();
        HashMap hashMap = new HashMap();
        throw null;
    }

    private final void doNothing() {
    }

    /**
     * Kind 12 casts `value` to Track; every other kind casts it to MimeTypeHandler. read, seek and
     * flush use the same split.
     */
    @Override
    public void init(ExtractorOutput output) {
        switch (this.kind) {
            case 12:
                ((Track) this.value).init(output);
                return;
            default:
                ((MimeTypeHandler) this.value).init(output);
                return;
        }
    }

    /**
     * The uuid argument is ignored. Each call adds one more acquire on the same held Session and
     * returns it.
     */
    @Override
    public Session getSession(UUID uuid) {
        Session session = (Session) this.value;
        session.acquire();
        return session;
    }

    /**
     * Entries are keyed by their first timestamp, and the LinkedHashMap keeps insertion order. An
     * entry with an empty timestamps array is dropped. If an entry with the same first timestamp
     * already exists, the earlier one is kept and the new one is ignored.
     */
    public void addEntry(CacheEntry cacheEntry) {
        Map map = (LinkedHashMap) this.value;
        long[] timestamps = cacheEntry.timestamps;
        if (timestamps.length <= 0 || map.containsKey(Long.valueOf(timestamps[0]))) {
            return;
        }
        map.put(Long.valueOf(cacheEntry.timestamps[0]), cacheEntry);
    }

    /**
     * Handles binary elements by id, and the same id can arrive across several calls for one
     * block. context.blockState records progress: 0 means no header has been read, 1 means the
     * track number is known, and 2 means sample sizes, time and flags are set.
     */
    public void parseElement(int id, int size, ExtractorInput input) throws IOException {
        EbmlContext context = (EbmlContext) this.value;
        EbmlReader reader = context.ebmlReader;
        SparseArray tracks = context.tracks;
        DataBuffer scratch = context.scratch;
        DataBuffer blockBuffer = context.blockBuffer;
        // Ids 161 and 163 both carry block data. Id 163 commits each sample as soon as it is read,
        // while id 161 only reads the data and writes back the sizes.
        if (id == 161 || id == 163) {
            if (context.blockState == 0) {
                // The track number is read as a varint of up to 8 bytes. reader.length is the byte
                // count just consumed, and it is stored in blockDataStart so that later size
                // arithmetic can subtract it from `size`.
                context.blockTrackNumber = (int) reader.readUnsignedVarint(input, false, true, 8);
                context.blockDataStart = reader.length;
                // Cleared so that a block time from an earlier block cannot carry over into this
                // one.
                context.blockTimeUs = C.TIME_UNSET;
                context.blockState = 1;
                // Emptied so the header bytes read next land from index 0. The checks that follow
                // read data[2] and data[3] by absolute position.
                blockBuffer.reset(0);
            }
            TrackEntry track = (TrackEntry) tracks.get(context.blockTrackNumber);
            if (track == null) {
                // The block's track is unknown, so the rest of its bytes (size minus the
                // track-number varint) are skipped. The state returns to 0 so the next block
                // starts fresh.
                input.skipFully(size - context.blockDataStart, false);
                context.blockState = 0;
                return;
            }
            track.trackOutput.getClass();
            if (context.blockState == 1) {
                // Brings in the first three header bytes: the two-byte relative timecode at
                // data[0..1] and the flags byte at data[2].
                context.readScratch(input, 3);
                // Bits 1-2 of the flags byte select the lacing type.
                int lacing = (blockBuffer.data[2] & 6) >> 1;
                // Without lacing, one sample takes every byte after the varint and the 3 header
                // bytes. For example, size 100 with blockDataStart 1 gives a sample of 96 bytes.
                if (lacing == 0) {
                    context.sampleCount = 1;
                    int[] sizes = context.sampleSizes;
                    if (sizes == null) {
                        sizes = new int[1];
                    } else if (sizes.length < 1) {
                        // The array is only grown, to double its size or to the count needed,
                        // whichever is larger. Old contents are not copied because every slot is
                        // rewritten below.
                        sizes = new int[Math.max(sizes.length * 2, 1)];
                    }
                    context.sampleSizes = sizes;
                    sizes[0] = size - context.blockDataStart - 3;
                } else {
                    context.readScratch(input, 4);
                    // The fourth header byte stores the sample count minus one, so values 0 to 255
                    // mean 1 to 256 samples.
                    int count = (blockBuffer.data[3] & 0xff) + 1;
                    context.sampleCount = count;
                    int[] sizes = context.sampleSizes;
                    if (sizes == null) {
                        sizes = new int[count];
                    } else if (sizes.length < count) {
                        sizes = new int[Math.max(sizes.length * 2, count)];
                    }
                    context.sampleSizes = sizes;
                    if (lacing != 2) {
                        if (lacing == 1) {
                            // Xiph lacing: each size is a run of 255 bytes ended by a smaller byte.
                            int sampleIndex = 0;
                            // Only the first count-1 sizes are coded here; the last sample gets
                            // whatever bytes remain. For example, lace bytes 255, 255, 10 add up
                            // to 520 and advance headerSize by three bytes.
                            int totalSize = 0;
                            int headerSize = 4;
                            int lastIndex;
                            int[] sampleSizes;
                            while (true) {
                                lastIndex = context.sampleCount - 1;
                                sampleSizes = context.sampleSizes;
                                if (sampleIndex >= lastIndex) {
                                    break;
                                }
                                sampleSizes[sampleIndex] = 0;
                                while (true) {
                                    int nextHeaderSize = headerSize + 1;
                                    // Pulls in one more header byte each time, so headerSize
                                    // always equals the number of header bytes consumed so far.
                                    context.readScratch(input, nextHeaderSize);
                                    int laceByte = blockBuffer.data[headerSize] & 0xff;
                                    int sampleSize = context.sampleSizes[sampleIndex] += laceByte;
                                    if (laceByte != 255) {
                                        totalSize += sampleSize;
                                        sampleIndex++;
                                        headerSize = nextHeaderSize;
                                        break;
                                    }
                                    headerSize = nextHeaderSize;
                                }
                            }
                            // Last sample size = block size − track varint − all header bytes −
                            // sum of the coded sizes. For example, 1000 − 1 − 7 − 520 gives 472.
                            sampleSizes[lastIndex] = size - context.blockDataStart - headerSize - totalSize;
                        } else {
                            if (lacing != 3) {
                                throw ParserException.createForMalformedContainer("Unexpected lacing value: " + lacing, null);
                            }
                            // EBML lacing: the first size is a varint, the rest are signed differences.
                            int sampleIndex = 0;
                            // As in the Xiph branch, only count-1 sizes are coded. The first is an
                            // unsigned varint; each later one is a signed difference from the
                            // previous size.
                            int totalSize = 0;
                            int headerSize = 4;
                            int lastIndex;
                            int[] sampleSizes;
                            while (true) {
                                lastIndex = context.sampleCount - 1;
                                sampleSizes = context.sampleSizes;
                                if (sampleIndex >= lastIndex) {
                                    break;
                                }
                                sampleSizes[sampleIndex] = 0;
                                int readPosition = headerSize + 1;
                                context.readScratch(input, readPosition);
                                // A zero first byte has no marker bit, so the varint length cannot
                                // be found.
                                if (blockBuffer.data[headerSize] == 0) {
                                    throw ParserException.createForMalformedContainer("No valid varint length mask found", null);
                                }
                                int lengthIndex = 0;
                                int endPosition;
                                long readValue;
                                while (true) {
                                    if (lengthIndex >= 8) {
                                        readValue = 0L;
                                        endPosition = readPosition;
                                        break;
                                    }
                                    // Scans from the top bit down. lengthIndex counts the leading
                                    // zero bits, so the varint is lengthIndex+1 bytes long.
                                    int lengthMask = 1 << 7 - lengthIndex;
                                    if ((blockBuffer.data[headerSize] & lengthMask) == 0) {
                                        lengthIndex++;
                                        continue;
                                    }
                                    endPosition = readPosition + lengthIndex;
                                    context.readScratch(input, endPosition);
                                    // Removes the marker bit from the first byte, then appends the
                                    // following bytes big-endian.
                                    readValue = blockBuffer.data[headerSize] & 0xff & ~lengthMask;
                                    for (; readPosition < endPosition; readPosition++) {
                                        readValue = readValue << 8 | blockBuffer.data[readPosition] & 0xff;
                                    }
                                    if (sampleIndex > 0) {
                                        // Difference values carry a bias of 2^(7n−1)−1, where n is
                                        // the varint length. For a one-byte 0xC6: the marker is
                                        // removed to give 70, and 70 − 63 = 7, so this sample is 7
                                        // bytes larger than the previous one.
                                        readValue -= (1L << lengthIndex * 7 + 6) - 1L;
                                    }
                                    break;
                                }
                                // Checks the range before the int cast, so that a large varint
                                // cannot silently wrap.
                                if (readValue < -2147483648L || readValue > 2147483647L) {
                                    throw ParserException.createForMalformedContainer("EBML lacing sample size out of range.", null);
                                }
                                int sampleSize = (int) readValue;
                                int[] currentSizes = context.sampleSizes;
                                if (sampleIndex != 0) {
                                    sampleSize += currentSizes[sampleIndex - 1];
                                }
                                currentSizes[sampleIndex] = sampleSize;
                                totalSize += sampleSize;
                                sampleIndex++;
                                headerSize = endPosition;
                            }
                            // As with Xiph lacing, the final size is what remains after the header
                            // and the summed coded sizes.
                            sampleSizes[lastIndex] = size - context.blockDataStart - headerSize - totalSize;
                        }
                    } else {
                        // Fixed-size lacing: all samples share the remaining bytes equally.
                        int dataSize = size - context.blockDataStart - 4;
                        // Fixed lacing splits the bytes after the 4 header bytes evenly, and
                        // integer division drops any remainder. For example, 100 bytes over 3
                        // samples gives 33 bytes each.
                        int sampleCount = context.sampleCount;
                        Arrays.fill(sizes, 0, sampleCount, dataSize / sampleCount);
                    }
                }
                byte[] header = blockBuffer.data;
                // header[0] is a signed byte, so the shift keeps its sign and the timecode is a
                // signed 16-bit value. For example, bytes 0xFF 0xFE give −2.
                int highByte = header[0] << 8;
                int relativeTimecode = header[1] & 0xff | highByte;
                long clusterTime = context.clusterTimeOffset;
                // The absolute time is the scaled relative timecode plus the cluster offset that
                // readLongElement stores for id 231.
                context.blockAbsTimeUs = context.scaleTimecodeToUs(relativeTimecode) + clusterTime;
                // Flags become 1 for every block on a track of type 2, or for an id 163 block
                // whose top flag bit is set. Otherwise they are 0; for example, an id 161 block on
                // a type 1 track gets 0.
                context.blockFlags = track.type != 2 && (id != 163 || (blockBuffer.data[2] & 0x80) != 128) ? 0 : 1;
                context.blockState = 2;
                context.sampleIndex = 0;
            }
            // Each sample is offset from the block time by index × defaultSampleDurationNs / 1000,
            // converting ns to µs. For example, index 2 with 20,000,000 ns adds 40,000 µs.
            if (id == 163) {
                while (true) {
                    int index = context.sampleIndex;
                    if (index >= context.sampleCount) {
                        break;
                    }
                    int sampleSize = context.readSampleData(input, track, context.sampleSizes[index], false);
                    long blockTime = context.blockAbsTimeUs;
                    context.commitSample(track, context.sampleIndex * track.defaultSampleDurationNs / 1000 + blockTime, context.blockFlags, sampleSize, 0);
                    context.sampleIndex++;
                }
                context.blockState = 0;
                return;
            }
            // For id 161, each size slot is replaced by what readSampleData returns, and
            // blockState is left at 2. This lets a later id 165 see the track and additional id.
            while (true) {
                int index = context.sampleIndex;
                if (index >= context.sampleCount) {
                    return;
                }
                int[] sizes = context.sampleSizes;
                sizes[index] = context.readSampleData(input, track, sizes[index], true);
                context.sampleIndex++;
            }
        } else if (id == 165) {
            // Ignored unless a block header has been parsed. Only additional id 4 on a track whose
            // codecId is V_VP9 is kept, in vp9Buffer; any other payload is skipped.
            if (context.blockState == 2) {
                TrackEntry track = (TrackEntry) tracks.get(context.blockTrackNumber);
                int additionalId = context.blockAdditionalId;
                DataBuffer vp9Buffer = context.vp9Buffer;
                if (additionalId == 4 && "V_VP9".equals(track.codecId)) {
                    vp9Buffer.reset(size);
                    input.readFully(vp9Buffer.data, 0, size, false);
                    return;
                }
                input.skipFully(size, false);
            }
        } else if (id == 16877) {
            context.requireTrackEntry(id);
            TrackEntry track = context.currentTrack;
            int addIdType = track.blockAddIdType;
            // The config bytes are stored only when blockAddIdType (set by id 16871) equals one of
            // these two values; otherwise they are skipped.
            if (addIdType != 1685485123 && addIdType != 1685480259) {
                input.skipFully(size, false);
                return;
            }
            byte[] configBytes = new byte[size];
            track.dolbyVisionConfigBytes = configBytes;
            input.readFully(configBytes, 0, size, false);
        } else if (id == 16981) {
            context.requireTrackEntry(id);
            byte[] strippedBytes = new byte[size];
            context.currentTrack.sampleStrippedBytes = strippedBytes;
            input.readFully(strippedBytes, 0, size, false);
        } else if (id == 18402) {
            // Unlike the other branches, the key id is read before requireTrackEntry runs. It
            // becomes CryptoData with mode 1 and zero for both trailing counts.
            byte[] keyId = new byte[size];
            input.readFully(keyId, 0, size, false);
            context.requireTrackEntry(id);
            context.currentTrack.cryptoData = new CryptoData(1, keyId, 0, 0);
        } else if (id == 21419) {
            // Writes up to four bytes right-aligned into a zeroed scratch, so they read back as an
            // unsigned big-endian int. For example, size 2 with bytes 0x12 0x34 gives 0x1234.
            Arrays.fill(scratch.data, (byte) 0);
            input.readFully(scratch.data, 4 - size, size, false);
            scratch.setPosition(0);
            context.seekIndex = (int) scratch.readUnsignedInt();
        } else if (id != 25506) {
            if (id == 30322) {
                context.requireTrackEntry(id);
                byte[] projectionData = new byte[size];
                context.currentTrack.projectionData = projectionData;
                input.readFully(projectionData, 0, size, false);
                return;
            }
            throw ParserException.createForMalformedContainer("Unexpected id: " + id, null);
        } else {
            context.requireTrackEntry(id);
            byte[] codecPrivate = new byte[size];
            context.currentTrack.codecPrivate = codecPrivate;
            input.readFully(codecPrivate, 0, size, false);
        }
    }

    /**
     * Synchronized on this holder. getClass() makes a null listener throw before the set is
     * touched.
     */
    public synchronized void removeListener(Listener listener) {
        listener.getClass();
        ((LinkedHashSet) this.value).remove(listener);
    }

    // Writes a length-delimited field (wire type 2).
    public void writeBytesElement(int field, byte[] bytes) {
        // The tag is field × 8 + 2; for example, field 3 gives tag 26.
        writeVarint(field * 8L + 2L);
        writeVarint(bytes.length);
        ((ByteArrayOutputStream) this.value).write(bytes, 0, bytes.length);
    }

    /**
     * The uuid argument is ignored. Any IOException from the source is wrapped in a DrmException
     * that carries a fixed URI, no headers and a byte count of 0.
     */
    public byte[] fetchLicense(UUID uuid, LicenseRequest licenseRequest) throws DrmException {
        try {
            return ((LicenseSource) this.value).fetch(licenseRequest.data);
        } catch (IOException e) {
            Uri parse = Uri.parse("meetube://licence");
            throw new DrmException(new DataSpec(parse), parse, Collections.emptyMap(), 0L, e);
        }
    }

    public byte[] provision(ProvisionRequest provisionRequest) throws DrmException {
        // The signed request is appended after '&', so defaultUrl is expected to already contain a
        // query string.
        String url = provisionRequest.defaultUrl + "&signedRequest=" + Util.fromUtf8Bytes(provisionRequest.data);
        RequestBuilder builder = new RequestBuilder();
        builder.url(url);
        builder.header("User-Agent", "Widevine CDM v1.0");
        byte[] body = new byte[0];
        MediaTypes mediaTypes = MediaType.companion;
        MediaType mediaType = Preconditions.toMediaType("application/json");
        // Sends a POST with an empty body declared as JSON; the request data travels only in the
        // URL.
        builder.method("POST", RequestBody.create(6, mediaType, body));
        RequestWrapper request = new RequestWrapper(builder);
        try {
            CallFactory client = StreamUrls.client;
            Response response = new Exchange(client, request).execute();
            byte[] bytes;
            // The response is closed on both the success and the failure path. If close also
            // fails, that error is attached as suppressed to the original, which is then rethrown.
            try {
                if (!response.isSuccessful) {
                    // Any non-success status becomes an IOException carrying the code. The outer
                    // catch then wraps it in a DrmException for this URL.
                    throw new IOException("provisioning answered HTTP " + response.code);
                }
                bytes = response.body.bytes();
            } catch (Throwable th) {
                try {
                    response.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            response.close();
            return bytes;
        } catch (IOException e) {
            throw new DrmException(new DataSpec(Uri.parse(url)), Uri.parse(url), Collections.emptyMap(), 0L, e);
        }
    }

    /**
     * Handles unsigned-integer elements. Some ids only validate that the file uses a supported
     * value and throw otherwise. The rest store the value into the context or, after
     * requireTrackEntry, into currentTrack.
     */
    public void readLongElement(int id, long number) throws ParserException {
        EbmlContext context = (EbmlContext) this.value;
        switch (id) {
            case 20529:
                if (number != 0L) {
                    throw ParserException.createForMalformedContainer("ContentEncodingOrder " + number + " not supported", null);
                }
                return;
            case 20530:
                if (number != 1L) {
                    throw ParserException.createForMalformedContainer("ContentEncodingScope " + number + " not supported", null);
                }
                return;
            case 131:
                context.requireTrackEntry(id);
                context.currentTrack.type = (int) number;
                return;
            case 136:
                context.requireTrackEntry(id);
                context.currentTrack.flagDefault = number == 1L;
                return;
            case 155:
                // Converted with scaleTimecodeToUs, so the result depends on whatever
                // timecodeScale has been set when this element arrives.
                context.blockTimeUs = context.scaleTimecodeToUs(number);
                return;
            case 159:
                context.requireTrackEntry(id);
                context.currentTrack.channelCount = (int) number;
                return;
            case 176:
                context.requireTrackEntry(id);
                context.currentTrack.width = (int) number;
                return;
            case 179:
                context.requireCues(id);
                context.cueTimes.add(context.scaleTimecodeToUs(number));
                return;
            case 186:
                context.requireTrackEntry(id);
                context.currentTrack.height = (int) number;
                return;
            case 215:
                context.requireTrackEntry(id);
                context.currentTrack.number = (int) number;
                return;
            case 231:
                context.clusterTimeOffset = context.scaleTimecodeToUs(number);
                return;
            case 238:
                context.blockAdditionalId = (int) number;
                return;
            case 241:
                // Only the first position inside each cue point is recorded. readMasterElement
                // clears cueSeen when id 187 starts, so the next cue point can record its own
                // position.
                if (!context.cueSeen) {
                    context.requireCues(id);
                    context.cuePositions.add(number);
                    context.cueSeen = true;
                }
                return;
            case 251:
                context.ignoreBlocks = true;
                return;
            case 16871:
                context.requireTrackEntry(id);
                context.currentTrack.blockAddIdType = (int) number;
                return;
            case 16980:
                if (number != 3L) {
                    throw ParserException.createForMalformedContainer("ContentCompAlgo " + number + " not supported", null);
                }
                return;
            case 17029:
                if (number < 1L || number > 2L) {
                    throw ParserException.createForMalformedContainer("DocTypeReadVersion " + number + " not supported", null);
                }
                return;
            case 17143:
                if (number != 1L) {
                    throw ParserException.createForMalformedContainer("EBMLReadVersion " + number + " not supported", null);
                }
                return;
            case 18401:
                if (number != 5L) {
                    throw ParserException.createForMalformedContainer("ContentEncAlgo " + number + " not supported", null);
                }
                return;
            case 18408:
                if (number != 1L) {
                    throw ParserException.createForMalformedContainer("AESSettingsCipherMode " + number + " not supported", null);
                }
                return;
            case 21420:
                // The stored value is relative to the segment, so it is made absolute by adding
                // the segment offset set in readMasterElement.
                context.seekPosition = number + context.segmentOffset;
                return;
            case 21432: {
                int stereoMode = (int) number;
                context.requireTrackEntry(id);
                // Raw values 1, 3 and 15 map to 2, 1 and 3, and 0 stays 0. Any other raw value
                // leaves stereoMode at its -1 default.
                if (stereoMode == 0) {
                    context.currentTrack.stereoMode = 0;
                } else if (stereoMode == 1) {
                    context.currentTrack.stereoMode = 2;
                } else if (stereoMode == 3) {
                    context.currentTrack.stereoMode = 1;
                } else if (stereoMode == 15) {
                    context.currentTrack.stereoMode = 3;
                }
                return;
            }
            case 21680:
                context.requireTrackEntry(id);
                context.currentTrack.displayWidth = (int) number;
                return;
            case 21682:
                context.requireTrackEntry(id);
                context.currentTrack.displayUnit = (int) number;
                return;
            case 21690:
                context.requireTrackEntry(id);
                context.currentTrack.displayHeight = (int) number;
                return;
            case 21930:
                context.requireTrackEntry(id);
                context.currentTrack.flagForced = number == 1L;
                return;
            case 21938: {
                context.requireTrackEntry(id);
                TrackEntry track = context.currentTrack;
                track.hasColorInfo = true;
                track.bitsPerChannel = (int) number;
                return;
            }
            case 21998:
                context.requireTrackEntry(id);
                context.currentTrack.maxBlockAdditionId = (int) number;
                return;
            case 22186:
                context.requireTrackEntry(id);
                context.currentTrack.codecDelayNs = number;
                return;
            case 22203:
                context.requireTrackEntry(id);
                context.currentTrack.seekPreRollNs = number;
                return;
            case 25188:
                context.requireTrackEntry(id);
                context.currentTrack.audioBitDepth = (int) number;
                return;
            case 30114:
                context.timeOffset = number;
                return;
            case 30321: {
                context.requireTrackEntry(id);
                int projectionType = (int) number;
                // Only values 0 to 3 are copied; any other value leaves projectionType unchanged.
                if (projectionType == 0) {
                    context.currentTrack.projectionType = 0;
                } else if (projectionType == 1) {
                    context.currentTrack.projectionType = 1;
                } else if (projectionType == 2) {
                    context.currentTrack.projectionType = 2;
                } else if (projectionType == 3) {
                    context.currentTrack.projectionType = 3;
                }
                return;
            }
            case 2352003:
                context.requireTrackEntry(id);
                // Cast to int nanoseconds. parseElement later uses it to spread sample times
                // across a laced block.
                context.currentTrack.defaultSampleDurationNs = (int) number;
                return;
            case 2807729:
                // Every later scaleTimecodeToUs call uses this scale, including those for cue,
                // cluster and block times.
                context.timecodeScale = number;
                return;
            default:
                // Unknown ids in this second switch are ignored silently, with no error.
                switch (id) {
                    case 21945: {
                        context.requireTrackEntry(id);
                        int range = (int) number;
                        // Values 1 and 2 are swapped on storage; any other value leaves colorRange
                        // unchanged.
                        if (range == 1) {
                            context.currentTrack.colorRange = 2;
                        } else if (range == 2) {
                            context.currentTrack.colorRange = 1;
                        }
                        return;
                    }
                    case 21946: {
                        context.requireTrackEntry(id);
                        int colorTransfer = ColorInfo.isoTransferCharacteristicsToColorTransfer((int) number);
                        // A result of -1 from the mapper means no mapping exists, so the previous
                        // colorTransfer is kept.
                        if (colorTransfer != -1) {
                            context.currentTrack.colorTransfer = colorTransfer;
                        }
                        return;
                    }
                    case 21947: {
                        context.requireTrackEntry(id);
                        context.currentTrack.hasColorInfo = true;
                        int colorSpace = ColorInfo.isoColorPrimariesToColorSpace((int) number);
                        if (colorSpace != -1) {
                            context.currentTrack.colorSpace = colorSpace;
                        }
                        return;
                    }
                    case 21948:
                        context.requireTrackEntry(id);
                        context.currentTrack.maxContentLuminance = (int) number;
                        return;
                    case 21949:
                        context.requireTrackEntry(id);
                        context.currentTrack.maxFrameAverageLuminance = (int) number;
                        return;
                    default:
                        return;
                }
        }
    }

    // Base-128 varint, least significant group first.
    public void writeVarint(long number) {
        // Emits 7 bits at a time with the high bit set on every byte except the last. For example,
        // 300 becomes 172 (128 + 44) followed by 2.
        while (number >= 128) {
            ((ByteArrayOutputStream) this.value).write((int) (128 + (number % 128)));
            number /= 128;
        }
        ((ByteArrayOutputStream) this.value).write((int) number);
    }

    /**
     * Always logs the error. The dispatcher is notified on its handler's thread only when it has a
     * handler; otherwise the error is only logged.
     */
    public void onAudioSinkError(Exception exception) {
        Logs.error("MediaCodecAudioRenderer", "Audio sink error", exception);
        EventDispatcher dispatcher = ((AudioRendererHost) this.value).eventDispatcher;
        Handler handler = dispatcher.handler;
        if (handler != null) {
            handler.post(new DispatchTask(dispatcher, exception, (byte) 1));
        }
    }

    public void reportError(IOException exception) {
        ErrorState state = (ErrorState) this.value;
        ErrorWrapper failure = new ErrorWrapper(exception);
        // The first error wins: the compare-and-set succeeds only while the state is still null,
        // so later reports are dropped.
        if (FutureBase.atomicHelper.compareAndSetValue(state, null, failure)) {
            FutureBase.complete(state);
        }
    }

    /**
     * Called when a master element starts. Each id resets or creates the part of the context it
     * owns. A null output fails at once through checkNotNull.
     */
    public void readMasterElement(int id, long contentPosition, long contentSize) throws ParserException {
        EbmlContext context = (EbmlContext) this.value;
        Preconditions.checkNotNull(context.output);
        if (id != 160) {
            if (id != 174) {
                if (id != 187) {
                    if (id != 19899) {
                        if (id != 20533) {
                            if (id != 21968) {
                                if (id != 408125543) {
                                    if (id != 475249515) {
                                        // While the file is seekable and a seek is pending, only
                                        // seekRequired is set and cuesParsed stays false, so this
                                        // element is checked again next time. Otherwise a seek map
                                        // is sent to the output, once.
                                        if (id == 524531317 && !context.cuesParsed) {
                                            if (context.seekable && context.pendingSeek != -1L) {
                                                context.seekRequired = true;
                                                return;
                                            }
                                            context.output.seekMap(new androidx.media3.extractor.SeekMap.Unseekable(C.TIME_UNSET));
                                            context.cuesParsed = true;
                                        }
                                        return;
                                    }
                                    // Each new cues element replaces both lists, so cue times and
                                    // positions from an earlier one are discarded.
                                    context.cueTimes = new SortedRanges((byte) 1);
                                    context.cuePositions = new SortedRanges((byte) 1);
                                    return;
                                }
                                long segmentOffset = context.segmentOffset;
                                // Segment is accepted again only at the same position; a different
                                // content position means a second segment and throws.
                                if (segmentOffset != -1L && segmentOffset != contentPosition) {
                                    throw ParserException.createForMalformedContainer("Multiple Segment elements not supported", null);
                                }
                                context.segmentOffset = contentPosition;
                                context.segmentSize = contentSize;
                                return;
                            }
                            context.requireTrackEntry(id);
                            context.currentTrack.hasColorInfo = true;
                            return;
                        }
                        context.requireTrackEntry(id);
                        context.currentTrack.hasContentEncryption = true;
                        return;
                    }
                    // Clears the id and position left by the previous seek entry.
                    context.seekIndex = -1;
                    context.seekPosition = -1L;
                    return;
                }
                context.cueSeen = false;
                return;
            }
            // The new track starts with -1 meaning unset for most video and color fields. The
            // other defaults are luminance 1000/200, 1 channel, 8000 Hz, flagDefault true and
            // language "eng".
            TrackEntry track = new TrackEntry();
            track.width = -1;
            track.height = -1;
            track.bitsPerChannel = -1;
            track.displayWidth = -1;
            track.displayHeight = -1;
            track.displayUnit = 0;
            track.projectionType = -1;
            track.projectionPoseYaw = 0.0f;
            track.projectionPosePitch = 0.0f;
            track.projectionPoseRoll = 0.0f;
            track.projectionData = null;
            track.stereoMode = -1;
            track.hasColorInfo = false;
            track.colorSpace = -1;
            track.colorTransfer = -1;
            track.colorRange = -1;
            track.maxContentLuminance = 1000;
            track.maxFrameAverageLuminance = 200;
            track.primaryRChromaticityX = -1.0f;
            track.primaryRChromaticityY = -1.0f;
            track.primaryGChromaticityX = -1.0f;
            track.primaryGChromaticityY = -1.0f;
            track.primaryBChromaticityX = -1.0f;
            track.primaryBChromaticityY = -1.0f;
            track.whitePointChromaticityX = -1.0f;
            track.whitePointChromaticityY = -1.0f;
            track.maxMasteringLuminance = -1.0f;
            track.minMasteringLuminance = -1.0f;
            track.channelCount = 1;
            track.audioBitDepth = -1;
            track.sampleRate = 8000;
            track.codecDelayNs = 0L;
            track.seekPreRollNs = 0L;
            track.flagDefault = true;
            track.language = "eng";
            context.currentTrack = track;
            track.defaultOutput = context.defaultOutput;
            return;
        }
        // Id 160 starts a new group, so both the ignore flag and the time offset are cleared.
        context.ignoreBlocks = false;
        context.timeOffset = 0L;
    }

    public void writeStringElement(int field, String text) {
        // Encodes as UTF-8, so the length prefix counts bytes, not chars; for example, "é" is
        // written with length 2.
        writeBytesElement(field, text.getBytes(StandardCharsets.UTF_8));
    }

    // Writes a varint field (wire type 0).
    public void writeUnsignedElement(int field, long number) {
        // The tag is field × 8, which leaves wire type 0, and the raw number follows as a varint.
        writeVarint(field * 8L);
        writeVarint(number);
    }

    @Override
    public void flush() {
        // Only kind 12 forwards flush; every other kind does nothing.
        switch (this.kind) {
            case 12:
                ((Track) this.value).flush();
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigured(Configuration configuration) {
    }

    @Override
    public int read(ExtractorInput input) throws IOException {
        switch (this.kind) {
            case 12:
                return ((Track) this.value).read(input);
            default:
                return ((MimeTypeHandler) this.value).read(input);
        }
    }

    @Override
    public long adjustPosition(long position, long duration) {
        return 0L;
    }

    @Override
    public FallbackSelection getFallbackSelection(FallbackOptions options, SortedRanges info) {
        return null;
    }

    @Override
    public long getDuration(long index, long periodDuration) {
        return periodDuration;
    }

    /**
     * Keeps trying connection plans until one succeeds, the call is canceled, or no plans remain.
     * The first IOException is kept and each later one is attached to it as suppressed.
     */
    @Override
    public Source nextItem() {
        try {
            IOException firstFailure = null;
            while (!((Queue) this.value).call.canceled) {
                try {
                    ConnectPlan plan = ((Queue) this.value).plan();
                    if (!plan.isReady()) {
                        ConnectResult result = plan.connectTcp();
                        // TLS setup runs only when the TCP step neither failed nor returned a
                        // follow-up plan.
                        if (result.nextPlan == null && result.throwable == null) {
                            result = plan.connectTlsEtc();
                        }
                        ConnectPlan nextPlan = result.nextPlan;
                        Throwable throwable = result.throwable;
                        if (throwable != null) {
                            throw throwable;
                        }
                        if (nextPlan != null) {
                            ((Queue) this.value).deferredPlans.addFirst(nextPlan);
                            continue;
                        }
                    }
                    return plan.handleSuccess();
                } catch (IOException e) {
                    if (firstFailure == null) {
                        firstFailure = e;
                    } else {
                        ErrorInfo.addSuppressed(firstFailure, e);
                    }
                    // Once hasNext reports no remaining plan, the first failure is thrown along
                    // with all the suppressed ones.
                    if (!((Queue) this.value).hasNext(null)) {
                        throw firstFailure;
                    }
                }
            }
            Logger.fail("Canceled");
            return null;
        } catch (Throwable thrown) {
            // Anything thrown, checked or not, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onVideoFrameRendered() {
        // Does nothing without a surface. When a surface is present, the render time is captured
        // before posting, and renderedFirstFrame is set even if the dispatcher has no handler.
        VideoRenderer videoRenderer = (VideoRenderer) this.value;
        Surface surface = videoRenderer.displaySurface;
        if (surface != null) {
            EventDispatcher dispatcher = videoRenderer.eventDispatcher;
            Handler handler = dispatcher.handler;
            if (handler != null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                handler.post(new RenderedEvent(dispatcher, surface, elapsedRealtime));
            }
            videoRenderer.renderedFirstFrame = true;
        }
    }

    @Override
    public AudioOffloadSupport getTrackInfo(TrackRequest trackRequest) {
        trackRequest.profile.getClass();
        trackRequest.profile.getClass();
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    /**
     * For kinds that default to a CopyOnWriteArrayList, this returns a snapshot iterator that does
     * not see later changes.
     */
    @Override
    public Iterator iterator() {
        return ((Iterable) this.value).iterator();
    }

    @Override
    public void seek(long position) {
        switch (this.kind) {
            case 12:
                ((Track) this.value).seek(position);
                return;
            default:
                ((MimeTypeHandler) this.value).seek(position);
                return;
        }
    }

    @Override
    public void clearVideoSurface() {
        VideoRenderer videoRenderer = (VideoRenderer) this.value;
        // The counter update happens only while a surface is attached.
        if (videoRenderer.displaySurface != null) {
            videoRenderer.updateDroppedBufferCounters(0, 1);
        }
    }

    @Override
    public long skipTo(long position, long duration) {
        return 0L;
    }

    @Override
    public Queue getSource() {
        return (Queue) this.value;
    }

    @Override
    public SubtitleResult decodeSubtitle(byte[] data, int offset, int length) {
        return SearchPattern.parse(this, data, length);
    }

    @Override
    public Segment getSegment(long index) {
        return (Segment) this.value;
    }

    @Override
    public void release() {
        // Only signals the wakeup sink when one is set; `value` must hold a VideoRenderer.
        Sink sink = ((VideoRenderer) this.value).wakeupSink;
        if (sink != null) {
            sink.signal();
        }
    }

    @Override
    public long getCurrentPosition(long index) {
        return 0L;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public void parseWebvtt(byte[] data, int offset, int length, Cue options, Consumer output) {
        // Wraps data up to offset+length and starts reading at offset. Top-level boxes are read as
        // a size followed by a type, and any box that is not a cue is skipped by its size minus 8.
        DataBuffer buffer = (DataBuffer) this.value;
        buffer.wrap(offset + length, data);
        buffer.setPosition(offset);
        ArrayList list = new ArrayList<>();
        while (buffer.bytesLeft() > 0) {
            Preconditions.check("Incomplete Mp4Webvtt Top Level box header found.", buffer.bytesLeft() >= 8);
            int remaining = buffer.readInt();
            // 'vttc' box holds one cue.
            if (buffer.readInt() == 1987343459) {
                // Subtracts the 8 header bytes already read, so `remaining` covers only the child
                // boxes.
                remaining -= 8;
                CharSequence text = null;
                CueBuilder builder = null;
                while (remaining > 0) {
                    Preconditions.check("Incomplete vtt cue box header found.", remaining >= 8);
                    int boxSize = buffer.readInt();
                    int boxType = buffer.readInt();
                    remaining -= 8;
                    // Every child payload is decoded as UTF-8 and then skipped, whatever its type.
                    // Only the two types checked below are used.
                    int payloadLength = boxSize - 8;
                    byte[] bytes = buffer.data;
                    int position = buffer.position;
                    String payload = new String(bytes, position, payloadLength, StandardCharsets.UTF_8);
                    buffer.skipBytes(payloadLength);
                    remaining -= payloadLength;
                    // 'sttg' carries cue settings, 'payl' carries cue text.
                    if (boxType == 1937011815) {
                        CueParser parser = new CueParser();
                        WebvttParser.parseCueSettings(payload, parser);
                        builder = parser.build();
                        continue;
                    }
                    if (boxType == 1885436268) {
                        text = WebvttParser.parseCueText(null, payload.trim(), Collections.emptyList());
                    }
                }
                // A cue with no text box still yields an entry, with empty text.
                if (text == null) {
                    text = "";
                }
                CueEntry cue;
                // Settings from a settings box are kept, but the alignment is cleared before the
                // text is attached.
                if (builder != null) {
                    builder.text = text;
                    builder.alignment = null;
                    cue = builder.build();
                } else {
                    // With no settings box, the cue is built from the text with default settings.
                    Pattern pattern = WebvttParser.cuePattern;
                    CueParser parser = new CueParser();
                    parser.text = text;
                    cue = parser.build().build();
                }
                list.add(cue);
                continue;
            }
            remaining -= 8;
            buffer.skipBytes(remaining);
        }
        // All cues from this sample go out in one group, with both times set to
        // -9223372036854775807.
        output.accept(new CueGroup(C.TIME_UNSET, C.TIME_UNSET, list));
    }

    @Override
    public Decoder createDecoder() {
        return new PipelineDecoder((Pipeline) this.value);
    }

    @Override
    public long getCachedDuration() {
        return 0L;
    }

    @Override
    public long getRetryDelayMs(SortedRanges info) {
        // Unrecoverable causes return -9223372036854775807 and throttling returns 0. Otherwise the
        // delay grows by 500 ms per attempt, capped at 3000: count 1 gives 500, 4 gives 2000, and
        // 7 or more gives 3000.
        IOException error = (IOException) info.value;
        if (StreamUrls.findCause(error, UnrecoverableLoadException.class) != null) {
            return C.TIME_UNSET;
        }
        if (StreamUrls.findCause(error, ThrottleException.class) != null) {
            return 0L;
        }
        SecureRandom secureRandom = NativeVideo.secureRandom;
        FatalException fatalException = (FatalException) StreamUrls.findCause(error, FatalException.class);
        boolean forbidden = (fatalException != null ? fatalException.responseCode : 0) == 403;
        // On an HTTP 403 cause, a task is posted to the NativeVideo main handler before the normal
        // delay is returned.
        if (forbidden) {
            ((NativeVideo) this.value).mainHandler.post(new CallTask(this, (byte) 10));
        }
        return Math.min(3000L, info.count * 500L);
    }

    @Override
    public int getMinLoadableRetryCount() {
        return 2;
    }

    @Override
    public int getFallbackOptionCount(int dataType) {
        return 3;
    }

    @Override
    public long getMinimumDelay(long position) {
        return 1L;
    }

    @Override
    public long getTimeUs(long position, long duration) {
        return 1L;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any Throwable escapes without being wrapped. Because
        // the return type is RuntimeException, callers can write `throw sneakyThrow(t)` to satisfy
        // the compiler.
        throw (T) thrown;
    }
}

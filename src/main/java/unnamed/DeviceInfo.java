/*
 * One SABR request as SabrStream fills it; Equality.encode writes it out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fields of one request: the strings and numbers go into the state and client parts of
 * the encoding, the two contexts become the audio and video formats, and each list becomes
 * repeated fields.
 */
public final class DeviceInfo {
    public String hl;
    public String make;
    public String model;
    public String version;
    public String osName;
    public String osVersion;
    public String audioTrack;

    public long timeMs;
    public int mode;
    public int videoHeight;
    public boolean audioDynamicRange;

    public RequestContext videoContext;
    public RequestContext audioContext;

    public byte[] clientInfo;
    public byte[] payload;

    public final List<RequestContext> contexts = new ArrayList<>();
    public final List<SegmentInfo> segmentInfos = new ArrayList<>();
    /**
     * Read together with cachedPayloads by index, so entry i of each forms one sent item;
     * cachedPayloads needs at least as many entries as this list.
     */
    public final List<Integer> cachedIds = new ArrayList<>();
    public final List<byte[]> cachedPayloads = new ArrayList<>();
    public final List<Integer> dropIds = new ArrayList<>();
}

/*
 * The one table of SABR numbers, shared by the app's codec (Equality.encode, SegmentHeader,
 * ContextUpdate) and any stand-in server. Part types and the fields of parts 35, 43, 46, 58 and 59
 * are fixed by SabrStream. The request, media-header and context-update field numbers below are
 * this app's own choice, laid out like the public SABR messages, and not checked against the real
 * service.
 *
 * Framing: an answer is a run of parts, each a varint type, a varint length and that many bytes.
 * The framing varint is the UMP one: the first byte's high bits give the size (0xxxxxxx 1 byte,
 * 10xxxxxx 2, 110xxxxx 3, 1110xxxx 4, 1111xxxx 5); the remaining bits of the first byte are the
 * low bits and the following bytes are added little-endian above them (for 5 bytes, the first
 * byte carries no value and the next four are a little-endian int). Messages inside parts are
 * plain protobuf.
 */
package unnamed;

public final class SabrFields {
    // Part types
    public static final int PART_MEDIA_HEADER = 20;
    public static final int PART_MEDIA = 21;
    public static final int PART_MEDIA_END = 22;
    public static final int PART_NEXT_REQUEST_POLICY = 35;
    public static final int PART_REDIRECT = 43;
    public static final int PART_ERROR = 44;
    public static final int PART_RELOAD = 46;
    public static final int PART_CONTEXT_UPDATE = 57;
    public static final int PART_PROTECTION = 58;
    public static final int PART_CONTEXT_POLICY = 59;

    // Request (DeviceInfo)
    public static final int REQUEST_STATE = 1;
    public static final int REQUEST_INITIALIZED_FORMATS = 2;
    public static final int REQUEST_BUFFERED_RANGES = 3;
    public static final int REQUEST_CONFIG = 5;
    public static final int REQUEST_AUDIO_FORMAT = 16;
    public static final int REQUEST_VIDEO_FORMAT = 17;
    public static final int REQUEST_STREAMER_CONTEXT = 19;

    // Player state, inside REQUEST_STATE
    public static final int STATE_VIDEO_HEIGHT = 16;
    public static final int STATE_DRC = 21;
    public static final int STATE_TIME_MS = 28;
    public static final int STATE_MODE = 40;
    public static final int STATE_AUDIO_TRACK = 69;

    // Streamer context, inside REQUEST_STREAMER_CONTEXT
    public static final int CONTEXT_CLIENT = 1;
    public static final int CONTEXT_PAYLOAD = 3;
    public static final int CONTEXT_SENT = 5;
    public static final int CONTEXT_DROPPED = 6;

    // Client, inside CONTEXT_CLIENT
    public static final int CLIENT_HL = 1;
    public static final int CLIENT_MAKE = 12;
    public static final int CLIENT_MODEL = 13;
    public static final int CLIENT_VERSION = 17;
    public static final int CLIENT_OS_NAME = 18;
    public static final int CLIENT_OS_VERSION = 19;

    // A sent context entry, inside CONTEXT_SENT
    public static final int SENT_ID = 1;
    public static final int SENT_DATA = 2;

    // Format (RequestContext)
    public static final int FORMAT_ITAG = 1;
    public static final int FORMAT_LMT = 2;
    public static final int FORMAT_XTAGS = 3;

    // Buffered range (SegmentInfo)
    public static final int RANGE_FORMAT = 1;
    public static final int RANGE_START_MS = 2;
    public static final int RANGE_DURATION_MS = 3;
    public static final int RANGE_FIRST = 4;
    public static final int RANGE_LAST = 5;

    // Media header (part 20, SegmentHeader)
    public static final int HEADER_ID = 1;
    public static final int HEADER_ITAG = 3;
    public static final int HEADER_INIT = 8;
    public static final int HEADER_SEGMENT = 9;
    public static final int HEADER_LENGTH = 14;

    // Context update (part 57, ContextUpdate)
    public static final int UPDATE_ID = 1;
    public static final int UPDATE_DATA = 3;
    public static final int UPDATE_SEND_BACK = 4;

    // Fields SabrStream reads by number
    public static final int POLICY_BACKOFF_MS = 4;
    public static final int POLICY_PAYLOAD = 7;
    public static final int REDIRECT_URL = 1;
    public static final int RELOAD_DETAILS = 1;
    public static final int RELOAD_TOKEN = 1;
    public static final int PROTECTION_STATUS = 1;
    public static final int POLICY_ALLOW = 1;
    public static final int POLICY_DISCARD = 3;

    private SabrFields() {
    }
}

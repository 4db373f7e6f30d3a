/*
 * Parses one binary section into a Block that holds at most one command, while keeping a TimeIndex
 * that turns times read from the data into adjusted times. The index starts over whenever the
 * header's offset differs from the one it was built on. A bit reader takes the fixed fields (a
 * 33-bit time, a 12-bit length, an 8-bit command type); a byte reader then walks the command body
 * picked by that type. Only types 255, 5 and 6 produce a timed command; type 0 and type 4 give an
 * empty one, and any other type gives an empty Block.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SegmentIndexParser extends BoxParser {
    public TimeIndex segmentIndex;
    public final ParsableByteArray byteReader = new ParsableByteArray();
    public final BitReader bitReader = new BitReader();

    @Override
    public final Block parseBox(Header header, ByteBuffer data) {
        // The index's start is read under its own lock, since it may be used elsewhere at the same
        // time.
        TimeIndex index = segmentIndex;
        boolean reset = true;
        if (index != null) {
            long start;
            synchronized (index) {
                start = index.start;
            }
            reset = header.offset != start;
        }
        if (reset) {
            // The offset changed, so the time index starts over from this header.
            long baseTime = header.baseTime;
            (segmentIndex = new TimeIndex(baseTime)).init(header.baseTime - header.offset);
        }
        byte[] bytes = data.array();
        int length = data.limit();
        byteReader.reset(bytes, length);
        bitReader.data = bytes;
        bitReader.byteOffset = 0;
        bitReader.bitOffset = 0;
        bitReader.byteLimit = length;
        // The bits skipped and read add up to 39 + 33 + 20 + 12 + 8 = 112 bits, exactly the 14
        // bytes the byte reader skips below, so both readers end at the same place.
        bitReader.skipBits(39);
        // One high bit is joined with 32 low bits masked to stay unsigned; a high bit of 1 and low
        // value 16 give 4294967312.
        long time33 = (long) bitReader.readBits(1) << 32 | (bitReader.readBits(32) & 0xFFFFFFFFL);
        bitReader.skipBits(20);
        int tail = bitReader.readBits(12);
        int type = bitReader.readBits(8);
        byteReader.skipBytes(14);
        Command metadata;
        switch (type) {
            case 0:
                metadata = new EmptyCommand();
                break;
            case 255: {
                long id = byteReader.readUnsignedInt();
                // The 4-byte id already read counts toward the length, so a length of 10 leaves 6
                // bytes, which are read and discarded.
                int size = tail - 4;
                byteReader.readBytes(new byte[size], 0, size);
                metadata = new TimedCommand((byte) 0, id, time33);
                break;
            }
            case 4: {
                // Every field of each event is read and discarded only to move the reader past it;
                // the result is an empty command.
                int count = byteReader.readUnsignedByte();
                ArrayList<Payload> events = new ArrayList<>(count);
                for (int n = 0; n < count; n++) {
                    byteReader.readUnsignedInt();
                    // The top bit of this byte marks a cancelled event, which has no further
                    // fields.
                    boolean cancelled = (byteReader.readUnsignedByte() & 0x80) != 0;
                    ArrayList<Payload> components = new ArrayList<>();
                    if (!cancelled) {
                        int flags = byteReader.readUnsignedByte();
                        // Bit 0x40 means one time for the whole event instead of per component,
                        // and bit 0x20 means a 5-byte trailer follows.
                        boolean timeForAll = (flags & 0x40) != 0;
                        boolean hasTrailer = (flags & 0x20) != 0;
                        if (timeForAll) {
                            byteReader.readUnsignedInt();
                        }
                        if (!timeForAll) {
                            int componentCount = byteReader.readUnsignedByte();
                            components = new ArrayList<>(componentCount);
                            for (int c = 0; c < componentCount; c++) {
                                byteReader.readUnsignedByte();
                                byteReader.readUnsignedInt();
                                components.add(new Payload(0));
                            }
                        }
                        if (hasTrailer) {
                            byteReader.readUnsignedByte();
                            byteReader.readUnsignedInt();
                        }
                        byteReader.readUnsignedShort();
                        byteReader.readUnsignedByte();
                        byteReader.readUnsignedByte();
                    }
                    Payload event = new Payload(0);
                    Collections.unmodifiableList(components);
                    events.add(event);
                }
                metadata = new EmptyCommand();
                Collections.unmodifiableList(events);
                break;
            }
            case 5: {
                // Same layout as type 4, but here times are read, and each component's time is
                // passed through the index.
                TimeIndex times = segmentIndex;
                byteReader.readUnsignedInt();
                boolean cancelled = (byteReader.readUnsignedByte() & 0x80) != 0;
                List components = Collections.EMPTY_LIST;
                long time;
                if (!cancelled) {
                    int flags = byteReader.readUnsignedByte();
                    boolean timeForAll = (flags & 0x40) != 0;
                    boolean hasTrailer = (flags & 0x20) != 0;
                    // Bit 0x10 means no time is present, so no time is read.
                    boolean noTime = (flags & 0x10) != 0;
                    time = timeForAll && !noTime
                            ? TimedCommand.readTime(time33, byteReader) : C.TIME_UNSET;
                    if (!timeForAll) {
                        int componentCount = byteReader.readUnsignedByte();
                        ArrayList<Payload> list = new ArrayList<>(componentCount);
                        for (int c = 0; c < componentCount; c++) {
                            byteReader.readUnsignedByte();
                            times.adjust(!noTime
                                    ? TimedCommand.readTime(time33, byteReader) : C.TIME_UNSET);
                            list.add(new Payload(0));
                        }
                        components = list;
                    }
                    if (hasTrailer) {
                        byteReader.readUnsignedByte();
                        byteReader.readUnsignedInt();
                    }
                    byteReader.readUnsignedShort();
                    byteReader.readUnsignedByte();
                    byteReader.readUnsignedByte();
                } else {
                    time = C.TIME_UNSET;
                }
                // The event time, or the unset value for a cancelled event, also goes through the
                // index, and both values end up in the command.
                long adjusted = times.adjust(time);
                metadata = new TimedCommand(time, adjusted, components);
                break;
            }
            case 6: {
                // The time is read straight after the header fields and adjusted through the
                // current index.
                long time = TimedCommand.readTime(time33, byteReader);
                long adjusted = segmentIndex.adjust(time);
                metadata = new TimedCommand((byte) 2, time, adjusted);
                break;
            }
            default:
                metadata = null;
        }
        // Unknown types give an empty Block rather than null.
        if (metadata == null) {
            Part[] items = new Part[0];
            return new Block(items);
        } else {
            Part[] items = {metadata};
            return new Block(items);
        }
    }
}

/*
 * Reads the fields of one protobuf message by number. A null or empty message has no fields; a
 * field given more than once answers with its last value, except readList, which gathers them all.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class ProtoReader {
    public final byte[] data;
    /** Position just past the last varint read by varintAt. */
    private int next;

    public ProtoReader(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    /** Returns 0 when the field is absent. */
    public final long readVarint(int field) {
        int at = lastValueAt(field, 0);
        return at < 0 ? 0L : varintAt(at);
    }

    /** Returns null when the field is absent. */
    public final byte[] readBytes(int field) {
        int at = lastValueAt(field, 2);
        if (at < 0) return null;
        int length = (int) varintAt(at);
        byte[] value = new byte[length];
        System.arraycopy(data, next, value, 0, length);
        return value;
    }

    /** Where the last value of the field with this wire type starts, or -1 when there is none. */
    private int lastValueAt(int field, int wire) {
        int found = -1;
        int pos = 0;
        while (pos < data.length) {
            long key = varintAt(pos);
            pos = next;
            if (key >>> 3 == field && (key & 7) == wire) {
                found = pos;
            }
            pos = skip(pos, (int) (key & 7));
        }
        return found;
    }

    /** Returns "" when the field is absent. */
    public final String readString(int field) {
        byte[] bytes = readBytes(field);
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Every value of a repeated varint field, packed or not. */
    public final ArrayList<Integer> readList(int field) {
        ArrayList<Integer> values = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            long key = varintAt(pos);
            pos = next;
            int wire = (int) (key & 7);
            if (key >>> 3 == field && wire == 0) {
                values.add((int) varintAt(pos));
            } else if (key >>> 3 == field && wire == 2) {
                int end = (int) varintAt(pos) + next;
                for (int at = next; at < end; at = next) {
                    values.add((int) varintAt(at));
                }
            }
            pos = skip(pos, wire);
        }
        return values;
    }

    private long varintAt(int pos) {
        long value = 0L;
        int shift = 0;
        while (true) {
            if (pos >= data.length) throw new IllegalArgumentException("protobuf message cut in a varint");
            int b = data[pos++] & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (b < 0x80) break;
        }
        next = pos;
        return value;
    }

    /** Skips the value of a field whose key ended just before pos. */
    private int skip(int pos, int wire) {
        switch (wire) {
            case 0:
                varintAt(pos);
                return next;
            case 1:
                return pos + 8;
            case 2:
                return (int) varintAt(pos) + next;
            case 5:
                return pos + 4;
            default:
                throw new IllegalArgumentException("protobuf wire type " + wire);
        }
    }
}

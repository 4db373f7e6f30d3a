// Stand-in for the vendored media3 ParsableByteArray of the SCTE-35 decoder: called members only (dead path).
package unnamed;

public final class ByteArrayReader {
    private byte[] data = new byte[0];
    private int position;

    public void setData(int limit, byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public long readUnsignedInt() {
        return (long) readUnsignedShort() << 16 | readUnsignedShort();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}

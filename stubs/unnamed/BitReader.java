// Stand-in for the vendored media3 ParsableBitArray of the SCTE-35 decoder: called members only (dead path).
package unnamed;

public final class BitReader {
    public byte[] data;
    public int byteOffset;
    public int bitOffset;
    public int byteLimit;

    public void skipBits(int count) {
        int bits = bitOffset + count;
        byteOffset += bits / 8;
        bitOffset = bits % 8;
    }

    /** Reads up to 32 bits, most significant first. */
    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = value << 1 | (data[byteOffset] >> (7 - bitOffset)) & 1;
            skipBits(1);
        }
        return value;
    }
}

/*
 * Holds a "PRIV" frame that carries an owner string and a raw byte payload, and compares frames by
 * the value of both.
 */
package unnamed;

import java.util.Arrays;

public final class PrivFrame extends Frame {
    
    public final String owner;
    public final byte[] data;
    
    public PrivFrame(String owner, byte[] data) {
        super("PRIV");
        this.owner = owner;
        this.data = data;
    }
    
    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(other != null && PrivFrame.class == other.getClass()) {
            PrivFrame frame = (PrivFrame)other;
            // The payload is compared by content, and hashCode mixes in the same two fields.
            return this.owner.equals(frame.owner) && Arrays.equals(this.data, frame.data);
        } else {
            return false;
        }
    }
    
    @Override
    public final int hashCode() {
        return HashCodes.accumulate(527, 31, this.owner) + Arrays.hashCode(this.data);
    }
    
    @Override
    public final String toString() {
        // Shows only the owner, never the payload bytes.
        return this.id + ": owner=" + this.owner;
    }
    
}

/*
 * A context entry the server hands over (part 57); sendBack asks for it in later requests.
 */
package unnamed;

public final class ContextUpdate {
    public final Integer id;
    public final byte[] data;
    public final boolean sendBack;

    public ContextUpdate(byte[] payload) {
        ProtoReader reader = new ProtoReader(payload);
        this.id = (int) reader.readVarint(SabrFields.UPDATE_ID);
        byte[] bytes = reader.readBytes(SabrFields.UPDATE_DATA);
        this.data = bytes != null ? bytes : new byte[0];
        this.sendBack = reader.readVarint(SabrFields.UPDATE_SEND_BACK) != 0L;
    }
}

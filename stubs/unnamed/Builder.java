// Stand-in for the engine's media-source event listener ForwardingAcceptor applies: called members only (dead path).
package unnamed;

public interface Builder {
    void apply(int windowIndex, Payload periodId, Document loadEvent, Filter mediaLoadData, int index);
}

// Stand-in for the vendored DRM session that CodecHandler types 1 and default answer: called members only (dead path).
package unnamed;

public class AuthToken {
    public Object openCount;
    public Object session;
    public MediaDrmWrapper callback;
    public byte[] sessionId;
    public byte[] offlineLicenseKeySetId;
    public int state;
    public CryptoPanReporter mediaDrmHandler;

    public boolean hasData() {
        return state == 3 || state == 4;
    }

    public void doDispatch(SessionEvent event) {
    }

    public void onKeyResponse(Throwable error, boolean whileApplying) {
    }

    public boolean openInternal() {
        return false;
    }

    public void setAllowed(boolean allowRetry) {
    }

    public void refresh() {
    }
}

/*
 * Handles messages by the type chosen at construction. Type 0 drives K2CpuManager's codec by
 * queueing plain or secure input buffers, releasing and setting parameters. Type 1 routes
 * provisioning and key responses to an AuthToken, and every other type looks up an AuthToken in a
 * SessionHolder by session id. The owner is cast per type, so it must match the type given.
 * Failures in type 0 are parked in pendingException instead of being thrown on the handler thread.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public final class CodecHandler extends Handler {
    /**
     * Selects the branch in handleMessage; 0 and 1 have their own cases and every other value
     * takes the default.
     */
    public final byte type;
    public final Object owner;

    public CodecHandler(Object owner, Looper looper, byte type) {
        super(looper);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.type) {
            case 0: {
                K2CpuManager k2CpuManager = (K2CpuManager) this.owner;
                PausableBuffer pausableBuffer = null;
                int what = message.what;
                // A what of 1 queues a plain input buffer, 2 a secure one, 3 releases and 4 sets
                // codec parameters; anything else is stored as an IllegalStateException carrying
                // the number.
                if (what != 1) {
                    if (what != 2) {
                        if (what != 3) {
                            if (what != 4) {
                                // Only the first error is kept.
                                AtomicReference pending = k2CpuManager.pendingException;
                                IllegalStateException error = new IllegalStateException(String.valueOf(what));
                                // The loop ends once this error is stored or another is already
                                // there; it retries only while the slot is still null.
                                while (!pending.compareAndSet(null, error) && pending.get() == null) {
                                }
                            } else {
                                Bundle bundle = (Bundle) message.obj;
                                try {
                                    k2CpuManager.codec.setParameters(bundle);
                                } catch (RuntimeException e) {
                                    AtomicReference pending = k2CpuManager.pendingException;
                                    while (!pending.compareAndSet(null, e) && pending.get() == null) {
                                    }
                                }
                            }
                        } else {
                            k2CpuManager.releaser.release();
                        }
                    } else {
                        PausableBuffer secureBuffer = (PausableBuffer) message.obj;
                        int index = secureBuffer.index;
                        MediaCodec.CryptoInfo cryptoInfo = secureBuffer.info;
                        long time = secureBuffer.time;
                        int flags = secureBuffer.flags;
                        try {
                            // The static LOCK serializes secure queueing across all K2CpuManager
                            // instances.
                            synchronized (K2CpuManager.LOCK) {
                                k2CpuManager.codec.queueSecureInputBuffer(index, 0, cryptoInfo, time, flags);
                            }
                        } catch (RuntimeException e) {
                            AtomicReference pending = k2CpuManager.pendingException;
                            while (!pending.compareAndSet(null, e) && pending.get() == null) {
                            }
                        }
                        pausableBuffer = secureBuffer;
                    }
                } else {
                    PausableBuffer plainBuffer = (PausableBuffer) message.obj;
                    int index = plainBuffer.index;
                    int size = plainBuffer.size;
                    long time = plainBuffer.time;
                    int flags = plainBuffer.flags;
                    try {
                        k2CpuManager.codec.queueInputBuffer(index, 0, size, time, flags);
                    } catch (RuntimeException e) {
                        AtomicReference pending = k2CpuManager.pendingException;
                        while (!pending.compareAndSet(null, e) && pending.get() == null) {
                        }
                    }
                    pausableBuffer = plainBuffer;
                }
                // The buffer is recycled even when queueing failed, since the exception is caught
                // above; codes 3, 4 and unknown codes have nothing to recycle.
                if (pausableBuffer != null) {
                    K2CpuManager.recycle(pausableBuffer);
                }
                return;
            }
            case 1: {
                // For type 1, every message must carry a Pair of request and response; what values
                // other than 1 and 2 are ignored.
                Pair pair = (Pair) message.obj;
                Object request = pair.first;
                Object response = pair.second;
                int what = message.what;
                if (what != 1) {
                    if (what == 2) {
                        AuthToken authToken = (AuthToken) this.owner;
                        // The identity match against openCount drops stale responses, and clearing
                        // it turns a second delivery of the same request into a no-op.
                        if (request == authToken.openCount && authToken.hasData()) {
                            authToken.openCount = null;
                            if (!(response instanceof Exception) && !(response instanceof NoSuchMethodError)) {
                                Throwable error;
                                try {
                                    byte[] data = (byte[]) response;
                                    MediaDrmWrapper mediaDrmWrapper = authToken.callback;
                                    byte[] keySetId = mediaDrmWrapper.provideKeyResponse(authToken.sessionId, data);
                                    // The stored key set id is replaced only when one already
                                    // exists and the new one is non-empty.
                                    if (authToken.offlineLicenseKeySetId != null && keySetId != null && keySetId.length != 0) {
                                        authToken.offlineLicenseKeySetId = keySetId;
                                    }
                                    // On success the token moves to state 4 and dispatches
                                    // SessionEvent 11, returning before the error path.
                                    authToken.state = 4;
                                    authToken.doDispatch(new SessionEvent((byte) 11));
                                    return;
                                } catch (Exception | NoSuchMethodError e) {
                                    error = e;
                                }
                                // A failure while applying the data is reported with true, while
                                // an error delivered as the response itself takes the else branch
                                // with false.
                                authToken.onKeyResponse(error, true);
                            } else {
                                authToken.onKeyResponse((Throwable) response, false);
                            }
                        }
                    }
                } else {
                    AuthToken authToken = (AuthToken) this.owner;
                    CryptoPanReporter cryptoPanReporter = authToken.mediaDrmHandler;
                    // Accepted only for the current session request while the token is in state 2
                    // or has data; the request is cleared so duplicates are ignored.
                    if (request == authToken.session && (authToken.state == 2 || authToken.hasData())) {
                        authToken.session = null;
                        if (response instanceof Exception) {
                            cryptoPanReporter.onProvisionError((Exception) response, false);
                        } else {
                            try {
                                authToken.callback.provideProvisionResponse((byte[]) response);
                            } catch (Exception e) {
                                // A failing provideProvisionResponse reports with true and returns, leaving
                                // the waiting sessions untouched.
                                cryptoPanReporter.onProvisionError(e, true);
                                return;
                            }
                            cryptoPanReporter.pendingSession = null;
                            HashSet sessions = cryptoPanReporter.sessions;
                            // The waiting set is snapshotted and cleared before reopening, so
                            // tokens added during openInternal or setAllowed are not revisited in
                            // this pass.
                            ImmutableList copy = ImmutableList.copyOf(sessions);
                            sessions.clear();
                            ImmutableListIterator iterator = copy.listIterator(0);
                            while (iterator.hasNext()) {
                                AuthToken waiting = (AuthToken) iterator.next();
                                if (waiting.openInternal()) {
                                    waiting.setAllowed(true);
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                byte[] sessionId = (byte[]) message.obj;
                if (sessionId != null) {
                    ArrayList sessions = ((SessionHolder) this.owner).sessions;
                    int size = sessions.size();
                    int i = 0;
                    AuthToken authToken;
                    // Every token up to and including the match is refreshed and later ones are
                    // not; with no match, all are refreshed and the method returns.
                    do {
                        if (i >= size) {
                            return;
                        }
                        Object item = sessions.get(i);
                        i++;
                        authToken = (AuthToken) item;
                        authToken.refresh();
                    } while (!Arrays.equals(authToken.sessionId, sessionId));
                    // Only a what of 2 on a token in state 4 revokes permission through
                    // setAllowed(false).
                    if (message.what != 2 || authToken.state != 4) {
                        return;
                    }
                    authToken.setAllowed(false);
                }
                return;
            }
        }
    }
}

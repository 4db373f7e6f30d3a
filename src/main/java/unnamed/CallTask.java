/*
 * Small tasks merged under one name, picked by kind. 12: closes a cancelled HttpCall's answer. 19:
 * runs an HTTP call and completes the ValueFuture held by holder with its Response, or with what it
 * threw. 10: after a 403, on the main thread, flags the stream URLs stale (NativeVideo.urlsStale, sent
 * to the page as stale:1). 15: the releaser of a LiveDataSource, run when its timeline ends or its
 * frame lies past the head: marks it canceled and cancels its HTTP and live-session requests. 13
 * (StateNotifier's per-listener callback) does nothing: Listener has no members.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class CallTask implements Runnable {
    public final Object target;
    public final TypedHolder holder;
    public final byte kind;

    public CallTask(Object target, byte kind) {
        this.target = target;
        this.holder = null;
        this.kind = kind;
    }

    public CallTask(HttpCall call, TypedHolder holder) {
        this.target = call;
        this.holder = holder;
        this.kind = 19;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                ((NativeVideo) ((TypedHolder) target).value).urlsStale = true;
                break;
            case 15: {
                LiveDataSource source = (LiveDataSource) target;
                source.canceled = true;
                Call request = source.activeCall;
                if (request != null) {
                    request.cancel();
                }
                SegmentRequest segmentRequest = source.segmentRequest;
                if (segmentRequest != null) {
                    segmentRequest.cancel();
                }
                break;
            }
            case 12: {
                // Lets go of a cancelled call's answer off the caller's thread.
                Response response = ((HttpCall) target).response;
                if (response != null) response.body.close();
                break;
            }
            case 19: {
                ValueFuture future = (ValueFuture) holder.value;
                try {
                    future.complete(new Response(((HttpCall) target).call.execute()));
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
                break;
            }
        }
    }
}

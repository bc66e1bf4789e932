// Stand-in for Google Play services' com.google.android.gms.wearable.MessageApi (not served here).
// The link is on this one device: a message sent to the node reaches, on the main looper, every
// listener added here and every running WearableListenerService.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores the client and node id: a message sent to any node reaches this device's added
 * listeners, then running listener services, from node "peer", and always reports success where
 * the library can fail, with request ids 1, 2, 3 and so on.
 */
public final class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult extends Result {
        int getRequestId();
    }

    private final List<MessageListener> mListeners = new ArrayList<>();
    private int mLastRequestId;

    MessageApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.add(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path, data, NodeApi.PEER.getId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : new ArrayList<>(mListeners)) {
                    listener.onMessageReceived(event);
                }
                for (WearableListenerService service : WearableListenerService.running()) {
                    service.onMessageReceived(event);
                }
            }
        });
        final int requestId = ++mLastRequestId;
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }
}

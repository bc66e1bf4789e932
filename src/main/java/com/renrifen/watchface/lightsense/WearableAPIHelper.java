/*
 * Wraps one GoogleApiClient for the Wearable API. The constructor starts the asynchronous connect.
 * putMessage either sends at once or queues in mPendingMessages, and onConnected flushes the queue
 * after first telling the listener. Each send fetches the connected nodes and messages every one
 * of them. putDataMap and loadBitmap use the client directly without queueing, and onDestroy
 * disconnects it.
 */
package com.renrifen.watchface.lightsense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects a GoogleApiClient with the Wearable API as soon as it is made and reports the
 * connection to its listener. Messages put before the client connects are kept and sent once it
 * connects.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives the client's connection callbacks as they are forwarded, unchanged, by this class.
     */
    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient apiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult connectionResult);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final WearableAPIHelperListener mListener;
    /**
     * Messages put while the client was not connected; onConnected sends them in order and then
     * empties the list.
     */
    private final List<PendingMessage> mPendingMessages = new ArrayList<>();

    public WearableAPIHelper(Context context, WearableAPIHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() returns at once; its outcome arrives later in onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mListener.onWearableAPIConnected(mGoogleApiClient);
        // Each queued message is sent through the node lookup, just as a direct putMessage is.
        for (PendingMessage message : mPendingMessages) {
            sendMessage(message.path, message.data, message.callback);
        }
        // The list is cleared after the loop, because removing entries while iterating a for-each
        // would throw ConcurrentModificationException.
        mPendingMessages.clear();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // While suspended, isConnected is false, so new messages queue until onConnected runs
        // again.
        mListener.onWearableAPIConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Queued messages stay in the list; only a later onConnected sends them.
        mListener.onWearableAPIConnectionFailed(connectionResult);
    }

    /**
     * Sends to every connected node; before the client connects the message waits for it.
     */
    public void putMessage(String path, byte[] data, ResultCallback<MessageApi.SendMessageResult> callback) {
        if (mGoogleApiClient.isConnected()) {
            sendMessage(path, data, callback);
        } else {
            mPendingMessages.add(new PendingMessage(path, data, callback));
        }
    }

    private void sendMessage(final String path, final byte[] data,
            final ResultCallback<MessageApi.SendMessageResult> callback) {
        // The node list is fetched for every send; with no connected nodes nothing is sent and the
        // callback is never called.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        // One message goes to each node, so a single callback may receive several
                        // results, one per node.
                        for (Node node : result.getNodes()) {
                            PendingResult<MessageApi.SendMessageResult> sent = Wearable.MessageApi
                                    .sendMessage(mGoogleApiClient, node.getId(), path, data);
                            if (callback != null) {
                                sent.setResultCallback(callback);
                            }
                        }
                    }
                });
    }

    /**
     * Unlike putMessage, this method does not wait for the connection; it uses the client in
     * whatever state it is in.
     */
    public void putDataMap(String path, DataMap dataMap, ResultCallback<DataApi.DataItemResult> callback) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        // The caller's entries are copied into the request's own DataMap, which is what is sent.
        request.getDataMap().putAll(dataMap);
        PendingResult<DataApi.DataItemResult> put =
                Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
        if (callback != null) {
            put.setResultCallback(callback);
        }
    }

    /**
     * Blocks until the asset's bytes are read; returns null when they are not an image.
     */
    public Bitmap loadBitmap(Asset asset) {
        // await() blocks the calling thread, so this must not run on the main thread.
        InputStream in = Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await().getInputStream();
        return BitmapFactory.decodeStream(in);
    }

    public void onDestroy() {
        // Messages still waiting in mPendingMessages are never sent after this.
        mGoogleApiClient.disconnect();
    }

    /**
     * Holds the three arguments of a deferred putMessage until onConnected.
     */
    private static class PendingMessage {
        final String path;
        final byte[] data;
        final ResultCallback<MessageApi.SendMessageResult> callback;

        PendingMessage(String path, byte[] data, ResultCallback<MessageApi.SendMessageResult> callback) {
            this.path = path;
            this.data = data;
            this.callback = callback;
        }
    }
}

/*
 * Analytics on the watch are sent to the phone as messages. getInstance creates one helper per
 * process, bound to the application context, whose WearableAPIHelper starts connecting as it is
 * built. sendEvent and sendScreenView pack their strings into a DataMap and hand its bytes to
 * putMessage, which queues them until the client connects.
 */
package com.renrifen.watchface.lightsense;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

/**
 * The watch's analytics: one per process, sending each event or screen view to the phone as a
 * message whose payload is a DataMap's bytes.
 */
public final class GlobalWearApiHelper {
    private static GlobalWearApiHelper sInstance;

    private final WearableAPIHelper mApiHelper;

    private GlobalWearApiHelper(Context context) {
        // The listener's callbacks do nothing, so analytics never react to the connection state.
        mApiHelper = new WearableAPIHelper(context, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {

            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });
    }

    /**
     * synchronized so that two threads calling at once cannot build two helpers; the application
     * context keeps the singleton from holding on to the caller's context.
     */
    public static synchronized GlobalWearApiHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalWearApiHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void sendEvent(String category, String action, String label) {
        DataMap dataMap = new DataMap();
        dataMap.putString("category", category);
        dataMap.putString("action", action);
        dataMap.putString("label", label);
        // With a null callback, the result of each send is never observed.
        mApiHelper.putMessage(DataLayerListenerService.SEND_EVENT, dataMap.toByteArray(), null);
    }

    public void sendScreenView(String name) {
        DataMap dataMap = new DataMap();
        dataMap.putString("screen_name", name);
        mApiHelper.putMessage(DataLayerListenerService.SEND_SCREEN_VIEW, dataMap.toByteArray(), null);
    }
}

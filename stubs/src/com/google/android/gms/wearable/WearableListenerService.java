// Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService (not
// served here). A running service (between onCreate and onDestroy) receives what is sent over the
// stand-in link on this device, on the main looper.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class WearableListenerService extends Service {
    private static final List<WearableListenerService> sRunning = new ArrayList<>();

    static List<WearableListenerService> running() {
        return new ArrayList<>(sRunning);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning.add(this);
    }

    @Override
    public void onDestroy() {
        sRunning.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}

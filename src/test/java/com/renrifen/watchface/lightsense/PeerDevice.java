package com.renrifen.watchface.lightsense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the other device over the data-layer stand-in: records what this device sends and sends
 * to it. Also waits for background work (AsyncTasks) to come back to the main looper.
 */
public class PeerDevice implements MessageApi.MessageListener {
    public final List<MessageEvent> received = new ArrayList<>();

    public PeerDevice() {
        Wearable.MessageApi.addListener(null, this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        received.add(messageEvent);
    }

    /** The text of the last message received on path, or null. */
    public String last(String path) {
        String text = null;
        for (MessageEvent event : received) {
            if (event.getPath().equals(path)) {
                text = new String(event.getData());
            }
        }
        return text;
    }

    public void send(String path, byte[] data) {
        Wearable.MessageApi.sendMessage(null, "peer", path, data);
        idle();
    }

    public void close() {
        Wearable.MessageApi.removeListener(null, this);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}

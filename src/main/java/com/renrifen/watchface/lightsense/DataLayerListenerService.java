/*
 * Background listener service on the wearable for data items and messages from the phone. Changed
 * "/NOTIFY_MESSAGE" items become a notification whose "open on phone" action starts this service
 * again with the item's id and URL; onStartCommand then forwards them to the phone, shows a
 * confirmation animation and logs an analytics event. Settings messages are stored as integers in
 * the default shared preferences, a model query is answered with the device model, and a static
 * flag tracks whether the phone was last seen connected.
 */
package com.renrifen.watchface.lightsense;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    private static final String TAG = "AppDataLayer";
    private WearableAPIHelper mApiHelper;

    private static final String NOTIFY_MESSAGE = "/NOTIFY_MESSAGE";
    private static final String OPEN_LINK = "/OPEN_LINK";

    private static final String GET_WATCH_MODEL = "/GET_WATCH_MODEL";
    private static final String SEND_WATCH_MODEL = "/SEND_WATCH_MODEL";

    public final static String SEND_SCREEN_VIEW = "/SEND_SCREEN_VIEW";
    public static final String SEND_EVENT = "/SEND_EVENT";

    /**
     * One editor over the default preferences, reused for every setting and committed after each
     * put.
     */
    private SharedPreferences.Editor editor;

    /**
     * Static, so isConnectedWithWear reads it without an instance; false until a data change or
     * peer connection happens in this process.
     */
    private static boolean connected;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mApiHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {

            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });
        editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

        Log.d("mobile", "DataLayerListenerService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An id of -1 marks intents without the extra, such as plain service starts, which
            // only pass through to super.
            long id = intent.getLongExtra("id", -1);
            String actionUrl = intent.getStringExtra("action_url");
            if (id >= 0) {
                DataMap dataMap = new DataMap();
                dataMap.putLong("id", id);
                dataMap.putString("action_url", actionUrl);
                String title = intent.getStringExtra("title");
                // The id and URL travel to the phone as a serialized DataMap on the OPEN_LINK
                // path.
                mApiHelper.putMessage(OPEN_LINK, dataMap.toByteArray(), null);
                Intent confirmationIntent = new Intent(this, ConfirmationActivity.class);
                confirmationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                confirmationIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                confirmationIntent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getResources().getString(R.string.open_on_phone));
                startActivity(confirmationIntent);
                // Analytics event labelled with the id and the notification title.
                GlobalWearApiHelper.getInstance(this).sendEvent("WEAR OPEN URL", String.valueOf(id), title);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("mobile", "DataLayerListenerService onDestroy");
        super.onDestroy();

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Any batch of data events counts as evidence of a connection.
        connected = true;
        for (DataEvent event : dataEvents) {
            // Deleted items are skipped, and only the notify path produces a notification.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                String messagePath = item.getUri().getPath();
                if (NOTIFY_MESSAGE.equals(messagePath)) {
                    showNotification(dataMap);
                }
            }
        }
    }


    private void showNotification(@NonNull DataMap dataMap) {
        long id = dataMap.getLong("id", -1);
        String title = dataMap.getString("title");
        String content = dataMap.getString("content");
        // Defaults to "no" when the item carries no action URL.
        String actionUrl = dataMap.getString("action_url", "no");
        Asset iconAsset = dataMap.getAsset("icon");

        if(iconAsset != null){
            mApiHelper.loadBitmap(iconAsset);
        }

        Asset backgroundAsset = dataMap.getAsset("large_icon");

        Bitmap background = null;
        if (backgroundAsset != null) {
            background = mApiHelper.loadBitmap(backgroundAsset);
        }

        Intent openIntent = new Intent(this, DataLayerListenerService.class);
        openIntent.putExtra("id", id);
        openIntent.putExtra("action_url", actionUrl);
        openIntent.putExtra("title", title);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so the action always opens the most recently notified item.
        PendingIntent pendingIntent =
                PendingIntent.getService(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Action openOnPhone =
                new Notification.Action.Builder(R.drawable.common_full_open_on_phone,
                        getString(R.string.open_on_phone), pendingIntent).build();


        Notification.WearableExtender wearableExtender =
                new Notification.WearableExtender();
        // Hides the app icon, shows the content over the background image and adds the
        // open-on-phone action.
        wearableExtender.setHintHideIcon(true).setBackground(background)
                .setHintShowBackgroundOnly(false).addAction(openOnPhone);

        // No notification is posted unless the large_icon asset loaded into a bitmap.
        if (background != null) {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.preview1)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .extend(wearableExtender)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 2 makes each new notification replace the previous one.
            notificationManager.notify(2, notification);
            GlobalWearApiHelper.getInstance(this).sendEvent("WEAR NOTIFICATION", String.valueOf(id), title);
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String message = new String(messageEvent.getData());
        if (message != null) {
            String messagePath = messageEvent.getPath();
            // Each settings path stores its payload parsed as a decimal integer; a non-numeric
            // payload throws NumberFormatException out of this callback.
            if (messagePath.equals("/date_format")) {
                editor.putInt("date_format", Integer.parseInt(message));
                editor.commit();
            } else if (messagePath.equals("/temperature_unit")) {
                editor.putInt("temperatureType", Integer.parseInt(message));
                editor.commit();
            } else if (messagePath.equals("/hour_format")) {
                editor.putInt("hour_format", Integer.parseInt(message));
                editor.commit();
            } else if(messagePath.equals("/color")){
                editor.putInt("color", Integer.parseInt(message));
                editor.commit();
            } else if(messagePath.equals(GET_WATCH_MODEL)) {
                String modelName = Build.MODEL;
                // A "moto 360" model name (in any letter case) at 280 dpi is reported as the
                // second generation.
                if(modelName.toLowerCase().equals("moto 360")) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int densityDpi = metrics.densityDpi;
                    if(densityDpi == 280){
                        modelName = "Moto 360 2";
                    }
                }
                // The reply is encoded with the platform default charset.
                mApiHelper.putMessage(SEND_WATCH_MODEL, modelName.getBytes(), null);
            }
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        connected = true;
    }

    @Override
    public void onPeerDisconnected(Node node) {
        connected = false;
    }

    /**
     * Reflects the last connection event seen by this process, not a live check.
     */
    public static boolean isConnectedWithWear() {
        return connected;
    }
}

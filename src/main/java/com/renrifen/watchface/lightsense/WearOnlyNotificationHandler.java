/*
 * Keeps one notification in sync between a remote JSON endpoint, a local JSON file and the watch.
 * handle runs on an AsyncTask and does two things in order. First, if shouldNotify allows, it
 * pushes the stored copy to the watch as a DataMap, marks it notified and rewrites the file. Then
 * it calls saveRemoteNotification. That method fetches the remote JSON through a URL that reports
 * the stored id, is_notified and open_url_count, keeps whichever copy has the larger id, downloads
 * its large icon if needed and writes the result back. All state lives in the file named by
 * COM_RENRIFEN_NOTIFICATION, so each method rereads it instead of sharing fields.
 */
package com.renrifen.watchface.lightsense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.ResponseBody;
import com.renrifen.watchface.lightsense.ga.GAHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fetches, stores and forwards one notification. The file named COM_RENRIFEN_NOTIFICATION holds
 * the current copy as JSON.
 */
public class WearOnlyNotificationHandler {
    private static final String TAG = "WearOnlyNotificationHandler";
    private static final String NOTIFICATION_URL_BASE = "https://notifications.example/notification/notification.json";
    /**
     * Data-layer path under which handle publishes the notification DataMap to the watch.
     */
    private static final String NOTIFY_MESSAGE = "/NOTIFY_MESSAGE";

    public static final String COM_RENRIFEN_NOTIFICATION = "com.renrifen.notification";


    /**
     * Returns the response body as a string, or null when Utils.httpGet gives no body or reading
     * the body throws. The URL carries the package name and, when the WATCH_MODEL preference is
     * set, the URL-encoded model. If a local copy exists, createOptionString also adds its id,
     * is_notified and open_url_count, so each request reports the state of the stored copy.
     */
    public static String httpGetNotificationJson(@NonNull Context context) {
        StringBuilder notificationUrlBase = new StringBuilder();
        notificationUrlBase.append(NOTIFICATION_URL_BASE)
                .append("?app_id=")
                .append(context.getPackageName());

        String watchModel = PreferenceManager.getDefaultSharedPreferences(context).getString("WATCH_MODEL", null);
        if (watchModel != null) {
            try {
                // Encoding keeps spaces and symbols in a model name from breaking the query; if
                // UnsupportedEncodingException is thrown, the watch_model parameter is left off.
                watchModel = URLEncoder.encode(watchModel,"UTF-8");
                notificationUrlBase.append("&watch_model=").append(watchModel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String url = notificationUrlBase.toString();

        WearOnlyNotification localNotification = loadLocalNotification();
        if (localNotification != null) {
            // The base URL already contains "?", so createOptionString joins its options with "&".
            url = localNotification.createOptionString(url);
        }

        Utils.debugLog(TAG, url);

        String ret = null;
        ResponseBody responseBody = Utils.httpGet(url);

        if (responseBody != null) {
            try {
                ret = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }


    /**
     * File and network I/O runs on an AsyncTask, so the caller returns at once and gets no result.
     * The stored copy is checked before the remote fetch, so a copy fetched on this run reaches
     * the watch only on a later call, once its large icon is saved and its start_time has passed.
     */
    public static void handle(@NonNull final Context context, @NonNull final WearableAPIHelper wearableAPIHelper) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WearOnlyNotification localNotification = loadLocalNotification();
                if (localNotification != null && localNotification.shouldNotify()) {
                    // update local notification info
                    // but it still can be updated by remote notification
                    // if remote notification is newer

                    DataMap dataMap = localNotification.convertToDataMap(null);
                    // The timestamp makes each DataMap differ from the previous one, since the
                    // Wearable data layer only reports data items whose contents change.
                    dataMap.putLong("time",new Date().getTime());
                    wearableAPIHelper.putDataMap(NOTIFY_MESSAGE, dataMap, null);
                    // Marking and saving before the fetch below means the request reports
                    // is_notified=true, and later calls skip this branch for the same copy.
                    localNotification.is_notified = true;
                    String json = localNotification.convertToJson();
                    writeNotificationJsonToSDCard(json);

                    GAHelper.getInstance(context)
                            .sendEvent("NOTIFY NOTIFICATION", String.valueOf(localNotification.id), localNotification.title);

                }

                // Runs whether or not the notify branch ran.
                saveRemoteNotification(context);

                return null;
            }
        }.execute();
    }

    /**
     * Returns the copy with the larger id, remote or local, with any newly saved icon path filled
     * in, or null when neither copy exists or parses.
     */
    @Nullable
    public static WearOnlyNotification saveRemoteNotification(@NonNull Context context) {
        String remoteJsonString = httpGetNotificationJson(context);
        WearOnlyNotification remoteNotification = null;

        if (remoteJsonString != null) {
            remoteNotification = convertJsonToObject(remoteJsonString);
        }

        WearOnlyNotification localNotification = loadLocalNotification();

        // Writing the raw remote JSON replaces the older local copy; the final write below
        // overwrites it again with icon paths added.
        if (isRemoteNewerThanLocal(remoteNotification, localNotification)) {
            // write remote to local
            writeNotificationJsonToSDCard(remoteJsonString);
        }

        // For example, remote id 7 and local id 5 pick remote, while equal ids keep local, so
        // refetching the same notification keeps local fields such as is_notified and the saved
        // icon path.
        WearOnlyNotification latestNotification = chooseLatestNotification(remoteNotification, localNotification);

        Utils.debugLog(TAG, Utils.converObjectToJsonString(latestNotification));

        if (latestNotification != null) {
            // download image

            if (latestNotification.shouldDownloadIcon()) {
                Bitmap bitmap = Utils.downloadBitmap(latestNotification.icon_url);
                if (bitmap != null) {
                    String filePath = latestNotification.createIconPath(COM_RENRIFEN_NOTIFICATION);
                    filePath = Utils.saveBitmapToSDCard(filePath,bitmap);

                    latestNotification.icon_file = filePath;
                }
            }

            // A copy whose large_icon_file is unset, such as one just parsed from remote JSON
            // without that field, gets its icon fetched; a copy that already has the path is left
            // alone.
            if (latestNotification.shouldDownloadLargIcon()) {
                Bitmap bitmap = Utils.downloadBitmap(latestNotification.large_icon_url);
                if (bitmap != null) {
                    String filePath = latestNotification.createLargeIconPath(COM_RENRIFEN_NOTIFICATION);
                    // The path returned by saveBitmapToSDCard replaces the requested one, so the
                    // field holds whatever path that helper reports.
                    filePath = Utils.saveBitmapToSDCard(filePath,bitmap);
                    latestNotification.large_icon_file = filePath;
                }
            }

            // Written even when nothing was downloaded, so the file ends up holding the chosen
            // copy.
            writeNotificationJsonToSDCard(latestNotification.convertToJson());
        }

        return latestNotification;
    }

    @Nullable
    public static  WearOnlyNotification loadLocalNotification() {
        String localJsonString = readNotificationJsonFromSDCard();
        WearOnlyNotification localNotification = null;
        if (localJsonString != null) {
            localNotification = convertJsonToObject(localJsonString);
        }
        return localNotification;
    }

    @Nullable
    private static WearOnlyNotification convertJsonToObject(@NonNull String jsonString) {
        // The anonymous TypeToken subclass carries the generic type to Gson at run time.
        return Utils.convertJsonToObject(jsonString, new TypeToken<WearOnlyNotification>() {
        });
    }


    @Nullable
    private static String readNotificationJsonFromSDCard() {
        return Utils.readStringFromSDCard(COM_RENRIFEN_NOTIFICATION);
    }

    public static void writeNotificationJsonToSDCard(@NonNull String notificationJson) {
        Utils.writeStringToSDCard(COM_RENRIFEN_NOTIFICATION, notificationJson);
    }

    /**
     * True only when a remote copy exists and either there is no local copy or the remote id is
     * strictly larger.
     */
    private static boolean isRemoteNewerThanLocal(@Nullable WearOnlyNotification remote, @Nullable WearOnlyNotification local) {
        return remote != null && (local == null || remote.isNewerThan(local));
    }

    @Nullable
    private static WearOnlyNotification chooseLatestNotification(@Nullable WearOnlyNotification remote, @Nullable WearOnlyNotification local) {
        return isRemoteNewerThanLocal(remote, local) ? remote : local;
    }

    /**
     * Gson maps JSON keys onto the public fields by name, so field names must match the JSON keys.
     * The string constants are the DataMap keys and the URL query names.
     */
    public static class WearOnlyNotification {
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String ICON = "icon";
        public static final String LARGE_ICON = "large_icon";
        public static final String ACTION_URL = "action_url";
        public static final String IS_NOTIFIED = "is_notified";
        public static final String OPEN_URL_COUNT = "open_url_count";

        /**
         * Ordering key: a larger id counts as newer.
         */
        public long id;
        public String title;
        public String content;

        public String icon_url;
        public String large_icon_url;
        public String action_url;

        // set once this notification has been sent to the watch
        public boolean is_notified;

        /**
         * Sent back to the server in the query string; the code here never changes it.
         */
        public int open_url_count;
        /**
         * Parsed in shouldNotify with the pattern yyyy-MM-dd HH:mm:ss in the device's default time
         * zone.
         */
        public String start_time;

        /**
         * Local file paths set by saveRemoteNotification after a download; convertToDataMap
         * decodes them into Assets.
         */
        public String icon_file;
        public String large_icon_file;


        public boolean isNewerThan(@Nullable WearOnlyNotification another) {
            return this.id > another.id;
        }

        public boolean isOlderThan(@Nullable WearOnlyNotification another) {
            return !isNewerThan(another);
        }

        public boolean shouldDownloadIcon() {
            // the small icon is never downloaded
            return false;
        }

        public boolean shouldDownloadLargIcon() {
            return large_icon_file == null;
        }

        @NonNull
        public String createIconPath(@NonNull String parentPath) {
            // e.g. "com.renrifen.notification" gives "com.renrifen.notification_icon_file.png".
            return parentPath + "_icon_file.png";
        }

        @NonNull
        public String createLargeIconPath(@NonNull String parentPath) {
            return parentPath + "_large_icon_file.png";
        }

        /**
         * True only when the copy has not been sent yet, its large icon is saved and start_time
         * parses to a moment before now. A start_time that fails to parse is logged and gives
         * false.
         */
        public boolean shouldNotify() {
            boolean ret = false;

            if (!is_notified && large_icon_file != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date notifyTime = df.parse(start_time);
                    Date now = new Date();
                    ret = notifyTime.before(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @NonNull
        public DataMap convertToDataMap(@Nullable DataMap dataMap) {
            DataMap ret = dataMap != null ? dataMap : new DataMap();

            ret.putLong(ID, this.id);
            ret.putString(TITLE, this.title);
            ret.putString(CONTENT, this.content);
            ret.putString(ACTION_URL, this.action_url);

            if (this.icon_file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(icon_file);
                if (bitmap != null) {
                    Asset icon = Utils.convertBitmapToAsset(bitmap);
                    if (icon != null) {
                        ret.putAsset(ICON, icon);
                    }
                }
            }

            if (this.large_icon_file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(large_icon_file);
                if (bitmap != null) {
                    Asset largeIcon = Utils.convertBitmapToAsset(bitmap);
                    if (largeIcon != null) {
                        ret.putAsset(LARGE_ICON, largeIcon);
                    }
                }
            }

            return ret;
        }

        @NonNull
        public String convertToJson() {
            return Utils.converObjectToJsonString(this);
        }

        @NonNull
        public String createOptionString(@NonNull String baseUrl) {
            StringBuffer options = new StringBuffer(baseUrl);
            options.append(baseUrl.contains("?") ? "&" : "?")
                    .append(ID).append("=").append(this.id)
                    .append("&")
                    .append(IS_NOTIFIED).append("=").append(this.is_notified)
                    .append("&")
                    .append(OPEN_URL_COUNT).append("=").append(this.open_url_count)
            ;

            return options.toString();
        }
    }
}

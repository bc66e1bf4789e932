/*
 * Static helpers for the phone app. They parse YQL weather and place responses, make blocking HTTP
 * GETs through LocationService's shared OkHttp client, round-trip objects through Gson, read and
 * write files under external storage, and turn bitmaps into Wearable Assets. Most methods return
 * null, or an empty list, on failure instead of throwing. fetchWOEIDS and downloadBitmap go
 * through httpGet, so they block too.
 */
package com.renrifen.watchface.lightsense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renrifen.watchface.lightsense.server.LocationService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * YQL query URLs are built by appending the URL-encoded query to this base.
     */
    private static final String YQL_URL = "http://query.yahooapis.com/v1/public/yql?q=";

    public static class LocationItem {
        public String address;
        public String woeid;
    }

    /**
     * Reads a YQL weather.forecast response. Temperatures stay in °F as given. Returns null for
     * text that is not a weather response, "" included.
     */
    public static WeatherData parseTemperature(Context context, String json, boolean isDay) {
        try {
            JSONObject channel = new JSONObject(json).getJSONObject("query")
                    .getJSONObject("results").getJSONObject("channel");
            JSONObject wind = channel.getJSONObject("wind");
            JSONObject item = channel.getJSONObject("item");
            JSONObject condition = item.getJSONObject("condition");
            // The forecast array's first entry is taken as today, which gives the high and low.
            JSONObject today = item.getJSONArray("forecast").getJSONObject(0);

            WeatherData data = new WeatherData();
            // org.json's getDouble also accepts numbers sent as strings, such as "72".
            data.temp = condition.getDouble("temp");
            data.main = condition.getString("text");
            // main and description both get the same condition text.
            data.description = condition.getString("text");
            data.icon = condition.getString("code");
            // For example, speed "7" and direction "240" give "7 mph 240°".
            data.windStr = wind.getString("speed") + " mph " + wind.getString("direction") + "\u00b0";
            data.cityName = channel.getJSONObject("location").getString("city");
            data.maxTemp = today.getDouble("high");
            data.minTemp = today.getDouble("low");

            InputStream in = context.getAssets().open(weatherIconName(condition.optInt("code", 3200), isDay));
            data.weatherIcon = BitmapFactory.decodeStream(in);
            in.close();
            return data;
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    /**
     * Groups the Yahoo condition codes 0-47; clear and partly cloudy have a day and a night look.
     */
    private static String weatherIconName(int code, boolean isDay) {
        // For example, code 32 gives ic_weather_clear_day.png by day and
        // ic_weather_clear_night.png by night.
        switch (code) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return "ic_weather_storm.png";
            case 8: case 9: case 10: case 11: case 12: case 35: case 40:
                return "ic_weather_rain.png";
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 17: case 18:
            case 41: case 42: case 43: case 46:
                return "ic_weather_snow.png";
            case 19: case 20: case 21: case 22:
                return "ic_weather_fog.png";
            case 23: case 24:
                return "ic_weather_wind.png";
            case 26: case 27: case 28:
                return "ic_weather_cloudy.png";
            case 29: case 30: case 44:
                return isDay ? "ic_weather_partly_cloudy_day.png" : "ic_weather_partly_cloudy_night.png";
            case 25: case 31: case 32: case 33: case 34: case 36:
                return isDay ? "ic_weather_clear_day.png" : "ic_weather_clear_night.png";
            // Any code outside the groups above lands here, including the 3200 fallback.
            default:
                return "ic_default_weather.png";
        }
    }

    /**
     * Looks up the places matching text (also "(lat,lon)") with YQL geo.places. Returns an empty
     * list on any failure or when nothing matches.
     */
    public static List<LocationItem> fetchWOEIDS(String text) {
        List<LocationItem> ret = new ArrayList<>();
        try {
            String query = "select * from geo.places where text=\"" + text + "\"";
            // URLEncoder encodes spaces as '+', form-style; the replace turns them into %20.
            String url = YQL_URL + URLEncoder.encode(query, "UTF-8").replace("+", "%20") + "&format=json";
            ResponseBody body = httpGet(url);
            if (body == null) {
                return ret;
            }
            // string() reads the whole body and closes it.
            JSONObject result = new JSONObject(body.string()).getJSONObject("query");
            // With a count of 0, the empty list returns before results is read.
            if (result.getInt("count") == 0) {
                return ret;
            }
            // place is an object for a single match and an array otherwise
            JSONObject results = result.getJSONObject("results");
            JSONArray places = results.optJSONArray("place");
            if (places == null) {
                // A lone place object is wrapped so that the loop below handles one or many in the
                // same way.
                places = new JSONArray().put(results.getJSONObject("place"));
            }
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                LocationItem item = new LocationItem();
                item.woeid = place.getString("woeid");
                // For example, name "Paris", admin1 "Ile-de-France" and country "France" give
                // "Paris, Ile-de-France, France".
                item.address = joinAddress(place.optString("name"), content(place, "admin1"),
                        content(place, "country"));
                ret.add(item);
            }
        } catch (IOException | JSONException e) {
            // Clearing on failure means a parse error partway through gives an empty list, never a
            // partial one.
            ret.clear();
        }
        return ret;
    }

    /**
     * admin1 and country are objects that carry their text under "content"; an absent object gives
     * "".
     */
    private static String content(JSONObject place, String key) {
        JSONObject part = place.optJSONObject(key);
        return part == null ? "" : part.optString("content");
    }

    /**
     * Empty or null parts are skipped along with their separator: ("", "B", "C") gives "B, C".
     */
    private static String joinAddress(String... parts) {
        StringBuilder address = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Body of a successful response, or null.
     */
    public static ResponseBody httpGet(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            // execute() is synchronous, so callers must stay off the main thread.
            Response response = LocationService.client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The caller owns the returned body and must close it; a body that is not
                // successful is closed here.
                return response.body();
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises with a new Gson with default settings.
     */
    public static String converObjectToJsonString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Null when json does not parse as T.
     */
    public static <T> T convertJsonToObject(String json, TypeToken<T> type) {
        try {
            // The TypeToken keeps generic types, such as a List of some class, that a plain Class
            // cannot.
            return new Gson().fromJson(json, type.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static Bitmap downloadBitmap(String url) {
        ResponseBody body = httpGet(url);
        if (body == null) {
            return null;
        }
        try {
            // decodeStream returns null when the bytes are not an image; the body is closed in
            // that case too.
            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
            body.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG under external storage and returns the absolute path, or null.
     */
    public static String saveBitmapToSDCard(String name, Bitmap bitmap) {
        // The file sits directly in the external storage root, and an existing file of the same
        // name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the file is absent or unreadable.
     */
    public static String readStringFromSDCard(String name) {
        try {
            FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), name));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces any existing file; failures are only printed, and the caller is not told.
     */
    public static void writeStringToSDCard(String name, String text) {
        try {
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes as a lossless PNG in memory so the bitmap can travel in a Wearable data item.
     */
    public static Asset convertBitmapToAsset(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Asset.createFromBytes(out.toByteArray());
    }
}

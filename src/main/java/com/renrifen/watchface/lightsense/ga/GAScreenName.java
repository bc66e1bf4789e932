package com.renrifen.watchface.lightsense.ga;

/**
 * Screen names passed to GAHelper.sendScreenName. The string values are what reach Analytics, so
 * changing one reports under a new name. FIRST_ entries mark a first-time occurrence; the plain
 * ones are recorded on every occurrence.
 */
public final class GAScreenName {
    /**
     * for the first time using the watch face app
     */
    public static final String FIRST_USE_WATCH = "FIRST USE WATCH";

    /**
     * the default screen name of the watch face
     */
    public static final String WATCHFACE = "WatchFace";

    /**
     * for the first time opening the related URL
     */
    public static final String FIRST_OPEN_URL = "FIRST OPEN URL";

    /**
     * for the first time opening about
     */
    public static final String FIRST_OPEN_ABOUT = "FIRST OPEN ABOUT";

    /**
     * for the first time opening the application
     */
    public static final String FIRST_OPEN_APPLICATION = "FIRST OPEN APPLICATION";

    /**
     * for the first time opening the settings
     */
    public static final String FIRST_OPEN_SETTING = "FIRST OPEN SETTING";

    /**
     * to record when opening the related URL
     */
    public static final String OPEN_URL = "OPEN URL";

    /**
     * to record when opening the application
     */
    public static final String OPEN_APPLICATION = "OPEN APPLICATION";

    /**
     * to record when opening the settings
     */
    public static final String OPEN_SETTING = "OPEN SETTING";

    /**
     * to record when opening about
     */
    public static final String OPEN_ABOUT = "OPEN ABOUT";

    /**
     * to record when receiving the notification
     */
    public static final String NOTIFY_NOTIFICATION = "NOTIFY NOTIFICATION";
}

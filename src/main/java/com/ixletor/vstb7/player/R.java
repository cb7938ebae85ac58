/*
 * Resource ids of the player SDK. Hand-written like tv/garrorel/app/R.java: the build pins these ids
 * (AndroidPrep appR list), in ranges of the id and layout types that the app's R.java does not use.
 */
package com.ixletor.vstb7.player;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int exo_rendering_frame = 0x7f0b0d00;
        public static final int exo_overlay = 0x7f0b0d01;
        public static final int exo_ad_overlay = 0x7f0b0d02;
    }

    public static final class layout {
        private layout() {}
        public static final int exo_rendering_view = 0x7f0e0d00;
        public static final int ad_rendering_view = 0x7f0e0d01;
    }

    public static final class string {
        private string() {}
        public static final int downloads_notification_channel_name = 0x7f120e00;
        public static final int downloads_notification_channel_description = 0x7f120e01;
    }

    /** The download notification icon is the app's (one resource of that name in the APK). */
    public static final class drawable {
        private drawable() {}
        public static final int ic_download = tv.garrorel.app.R.drawable.ic_download;
    }
}

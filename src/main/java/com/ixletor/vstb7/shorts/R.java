/*
 * Resource ids of the shorts UI. Hand-written like tv/garrorel/app/R.java: the build pins these ids
 * (AndroidPrep appR list), in a range of the drawable type that the app's R.java does not use.
 */
package com.ixletor.vstb7.shorts;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int back = 0x7f080e00;
        public static final int downarrow = 0x7f080e01;
        public static final int heart = 0x7f080e02;
        public static final int heart_selected = 0x7f080e03;
        public static final int lock_keyhole = 0x7f080e04;
        public static final int pause = 0x7f080e05;
        public static final int placeholder_image_large = 0x7f080e06;
        public static final int play = 0x7f080e07;
        public static final int player = 0x7f080e08;
        public static final int retry = 0x7f080e09;
        public static final int share = 0x7f080e0a;
        public static final int video_library = 0x7f080e0b;
        public static final int volume_max = 0x7f080e0c;
        public static final int volume_min = 0x7f080e0d;
    }
}

package com.rallarel.twgw;

public final class R
{
    private R() {
    }

    public static final class drawable
    {
        public static int app_banner = 2131165269;

        private drawable() {
        }
    }

    public static final class mipmap
    {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_foreground = 2131558403;

        private mipmap() {
        }
    }

    public static final class string
    {
        public static int app_name = 2131755047;
        public static int com_crashlytics_android_build_id = 2131755063;
        public static int game_view_content_description = 2131755180;
        public static int gcm_defaultSenderId = 2131755181;
        public static int google_api_key = 2131755182;
        public static int google_app_id = 2131755183;
        public static int google_crash_reporting_api_key = 2131755184;
        public static int google_storage_bucket = 2131755186;
        public static int project_id = 2131755274;

        private string() {
        }
    }
}

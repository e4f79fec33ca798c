package com.zaldelix.timetravel.free.google;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int icon = 2131230906;
        public static int icon_background = 2131230907;
        public static int icon_foreground = 2131230908;
        public static int icon_notif = 2131230909;
        public static int icon_round = 2131230910;
    }

    public static final class id {
        private id() {}
        public static int fps = 2131361923;
        public static int height = 2131361928;
        public static int infoAndroidID = 2131361940;
        public static int infoAndroidIDValue = 2131361941;
        public static int infoAndroidVersion = 2131361942;
        public static int infoAndroidVersionValue = 2131361943;
        public static int infoDeviceName = 2131361944;
        public static int infoDeviceNameValue = 2131361945;
        public static int jvmHeapText = 2131361950;
        public static int jvmHeapValue = 2131361951;
        public static int nativeHeapText = 2131361967;
        public static int nativeHeapValue = 2131361968;
        public static int profile = 2131361992;
        public static int reset = 2131361999;
        public static int resolutions = 2131362000;
        public static int video_player = 2131362077;
        public static int web_player = 2131362083;
        public static int width = 2131362085;
    }

    public static final class layout {
        private layout() {}
        public static int debug_view = 2131558439;
        public static int video_view = 2131558487;
        public static int web_view = 2131558488;
    }

    public static final class raw {
        private raw() {}
        public static int intro_1200_1600 = 2131689475;
        public static int outro_1200_1600 = 2131689479;
    }

    public static final class string {
        private string() {}
        public static int acAsiaCompleted = 2131755036;
        public static int acAsiaPerfect = 2131755037;
        public static int acBombExploded50 = 2131755038;
        public static int acBubblesPopped50 = 2131755039;
        public static int acCandyDesyncro10 = 2131755040;
        public static int acDiscoCompleted = 2131755041;
        public static int acDiscoPerfect = 2131755042;
        public static int acEgyptCompleted = 2131755043;
        public static int acEgyptPerfect = 2131755044;
        public static int acFans100 = 2131755045;
        public static int acFastTurn = 2131755046;
        public static int acFeedFreeze = 2131755047;
        public static int acFlyStars20 = 2131755048;
        public static int acFullClockCCW20 = 2131755049;
        public static int acFullClockCW20 = 2131755050;
        public static int acFutureCompleted = 2131755051;
        public static int acFuturePerfect = 2131755052;
        public static int acGreeceCompleted = 2131755053;
        public static int acGreecePerfect = 2131755054;
        public static int acGreetingFeed = 2131755055;
        public static int acHatToHat20 = 2131755056;
        public static int acHeroSwitched20 = 2131755057;
        public static int acHoverboarder = 2131755058;
        public static int acIndustrialCompleted = 2131755059;
        public static int acIndustrialPerfect = 2131755060;
        public static int acLaserBlocked10 = 2131755061;
        public static int acLasso50 = 2131755062;
        public static int acMagnetize100 = 2131755063;
        public static int acMedievalCompleted = 2131755064;
        public static int acMedievalPerfect = 2131755065;
        public static int acPaused200 = 2131755066;
        public static int acPiratesCompleted = 2131755067;
        public static int acPiratesPerfect = 2131755068;
        public static int acPrehistoricCompleted = 2131755069;
        public static int acPrehistoricPerfect = 2131755070;
        public static int acRenaissanceCompleted = 2131755071;
        public static int acRenaissancePerfect = 2131755072;
        public static int acRopesCut500 = 2131755073;
        public static int acStarsCollected200 = 2131755074;
        public static int acTiedTogether = 2131755075;
        public static int acUniverseCompleted = 2131755076;
        public static int acUniversePerfect = 2131755077;
        public static int acWestCompleted = 2131755078;
        public static int acWestPerfect = 2131755079;
        public static int admob_app_id = 2131755081;
        public static int ancient_egypt_lb = 2131755082;
        public static int antiquity_lb = 2131755084;
        public static int app_id = 2131755085;
        public static int app_misconfigured = 2131755086;
        public static int app_name = 2131755087;
        public static int app_name_hd = 2131755088;
        public static int asia_lb = 2131755100;
        public static int disco_era_lb = 2131755121;
        public static int future_lb = 2131755135;
        public static int gamehelper_app_misconfigured = 2131755136;
        public static int gamehelper_license_failed = 2131755137;
        public static int gamehelper_sign_in_failed = 2131755138;
        public static int gamehelper_unknown_error = 2131755139;
        public static int industrial_lb = 2131755140;
        public static int license_failed = 2131755141;
        public static int middle_ages_lb = 2131755142;
        public static int pirate_age_lb = 2131755158;
        public static int prehistoric_age_lb = 2131755160;
        public static int renaissance_lb = 2131755161;
        public static int sign_in_failed = 2131755170;
        public static int universe_lb = 2131755311;
        public static int unknown_error = 2131755312;
        public static int wild_west_lb = 2131755316;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131820549;
        public static int AppTheme_FullScreen = 2131820550;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131951618;
    }
}

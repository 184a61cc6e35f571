package jp.co.obraria.appli.android.bjo.en;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_banner = 2131099745;
        public static int unity_static_splash = 2131099839;
        private drawable() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131427328;
        public static int app_icon_round = 2131427329;
        public static int ic_launcher_background = 2131427330;
        public static int ic_launcher_foreground = 2131427331;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558480;
        private string() {}
    }
}

package com.sdk.sdk_fc_he;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099726;
        public static int blue = 2131099732;
        public static int colorPrimary = 2131099777;
        public static int green = 2131099875;
        public static int grey = 2131099877;
        public static int orange = 2131100060;
        public static int white = 2131100175;
        public static int blue_color = 2131099734;
        public static int lite_blue = 2131099925;
        public static int colorAccent = 2131099776;
        public static int colorPrimaryDark = 2131099778;
        public static int colorPrimary_light_trsp = 2131099779;
        public static int blue_color_light = 2131099735;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int loading_animation = 2131231159;
    }

    public static final class id {
        private id() {
        }

        public static int tabBottom = 2131362683;
        public static int btn_back = 2131362121;
        public static int btn_close = 2131362122;
        public static int top_part = 2131362801;
        public static int refreshLayout = 2131362607;
        public static int smarkLayout = 2131362659;
        public static int loading_animation = 2131362294;

        public static int header = 2131362245;
        public static int tabLayout = 2131362685;
        public static int tab_imageview = 2131362689;
        public static int top_img = 2131362800;
        public static int webView = 2131362840;
        public static int webViewContainer = 2131362842;
    }

    public static final class layout {
        private layout() {
        }

        public static int fragment_srl_web = 2131558536;
        public static int sdk_main_fb = 2131558668;
        public static int tab_content_fb = 2131558677;
        public static int fragment_twk_web = 2131558537;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 2131951623;
        public static int LoadingProgressBar = 2131951856;
        public static int WebEntryAppTheme = 2131952079;
    }
}

package com.misarel.happyfishml;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int popup_in = 0x7f010023;
        public static int popup_out = 0x7f010024;
    }

    public static final class bool {
        private bool() {}

        public static int FacebookEnabled = 0x7f050007;
        public static int GashEnabled = 0x7f050009;
        public static int GoogleMarketEnabled = 0x7f05000a;
        public static int MultiLanguageEnabled = 0x7f050013;
        public static int blackFishUsingNetwork = 0x7f05005e;
        public static int ratingGuideEnable = 0x7f050073;
        public static int showPermissionDesc = 0x7f050078;
        public static int showUserAgreement = 0x7f050079;
    }

    public static final class color {
        private color() {}

        public static int Red = 0x7f060000;
        public static int activity_bg = 0x7f06001b;
        public static int aliceblue = 0x7f060024;
        public static int antiquewhite = 0x7f060027;
        public static int aqua = 0x7f06003e;
        public static int aquamarine = 0x7f06003f;
        public static int azure = 0x7f060040;
        public static int beige = 0x7f060045;
        public static int bg = 0x7f060046;
        public static int bg_20White = 0x7f060047;
        public static int bg_30White = 0x7f060048;
        public static int bg_Black = 0x7f060049;
        public static int bg_Gray = 0x7f06004a;
        public static int bg_White = 0x7f06004b;
        public static int bg_f2 = 0x7f06004c;
        public static int bisque = 0x7f06004d;
        public static int black = 0x7f06004e;
        public static int black34 = 0x7f06004f;
        public static int black3e = 0x7f060050;
        public static int black_de = 0x7f060051;
        public static int blacka6 = 0x7f060052;
        public static int blanchedalmond = 0x7f060053;
        public static int blue = 0x7f060054;
        public static int blue5a = 0x7f060055;
        public static int blueviolet = 0x7f060058;
        public static int brown = 0x7f06005f;
        public static int btn_normal_bg = 0x7f060066;
        public static int btn_orange = 0x7f060067;
        public static int btn_selected_bg = 0x7f060068;
        public static int btn_sendcode_gray = 0x7f060069;
        public static int btn_yellow = 0x7f06006a;
        public static int burlywood = 0x7f06006b;
        public static int cadetblue = 0x7f06006e;
        public static int card_background = 0x7f06006f;
        public static int card_bg = 0x7f060070;
        public static int card_border_bg = 0x7f060071;
        public static int card_shadow = 0x7f060072;
        public static int chartreuse = 0x7f060077;
        public static int check_blue = 0x7f060078;
        public static int checkin_font_color = 0x7f060079;
        public static int checkout_bg_color = 0x7f06007a;
        public static int checkout_font_color = 0x7f06007b;
        public static int chocolate = 0x7f06007c;
        public static int choose_eara_item_press_color = 0x7f06007d;
        public static int chulizhong = 0x7f06007e;
        public static int city_color = 0x7f06007f;
        public static int content_font_color = 0x7f0600a0;
        public static int coral = 0x7f0600a1;
        public static int cornflowerblue = 0x7f0600a2;
        public static int cornsilk = 0x7f0600a3;
        public static int crimson = 0x7f0600a4;
        public static int cyan = 0x7f0600a5;
        public static int darkblue = 0x7f0600a6;
        public static int darkcyan = 0x7f0600a7;
        public static int darkgoldenrod = 0x7f0600a8;
        public static int darkgray = 0x7f0600a9;
        public static int darkgreen = 0x7f0600aa;
        public static int darkgrey = 0x7f0600ab;
        public static int darkkhaki = 0x7f0600ac;
        public static int darkmagenta = 0x7f0600ad;
        public static int darkolivegreen = 0x7f0600ae;
        public static int darkorange = 0x7f0600af;
        public static int darkorchid = 0x7f0600b0;
        public static int darkred = 0x7f0600b1;
        public static int darksalmon = 0x7f0600b2;
        public static int darkseagreen = 0x7f0600b3;
        public static int darkslateblue = 0x7f0600b4;
        public static int darkslategray = 0x7f0600b5;
        public static int darkslategrey = 0x7f0600b6;
        public static int darkturquoise = 0x7f0600b7;
        public static int darkviolet = 0x7f0600b8;
        public static int deeppink = 0x7f0600b9;
        public static int deepskyblue = 0x7f0600ba;
        public static int detail_btn_bg = 0x7f0600c8;
        public static int dialog_confirm_color = 0x7f0600c9;
        public static int dimgray = 0x7f0600ce;
        public static int dimgrey = 0x7f0600cf;
        public static int divider_line = 0x7f0600d0;
        public static int dodgerblue = 0x7f0600d1;
        public static int driver_60green = 0x7f0600d2;
        public static int driver_green = 0x7f0600d3;
        public static int ffblack_color = 0x7f0600d6;
        public static int firebrick = 0x7f0600d7;
        public static int floralwhite = 0x7f0600d8;
        public static int forestgreen = 0x7f0600db;
        public static int fuchsia = 0x7f0600dc;
        public static int gainsboro = 0x7f0600dd;
        public static int ghostwhite = 0x7f0600de;
        public static int gold = 0x7f0600df;
        public static int goldenrod = 0x7f0600e0;
        public static int gray = 0x7f0600e1;
        public static int grayed = 0x7f0600e2;
        public static int green = 0x7f0600e3;
        public static int greenyellow = 0x7f0600e4;
        public static int grey = 0x7f0600e5;
        public static int half_transparent = 0x7f0600e6;
        public static int home_bg_color = 0x7f0600e9;
        public static int honeydew = 0x7f0600ea;
        public static int hotpink = 0x7f0600eb;
        public static int hui_list_color1 = 0x7f0600ec;
        public static int hui_list_color2 = 0x7f0600ed;
        public static int icon_background = 0x7f0600ee;
        public static int indianred = 0x7f0600ef;
        public static int indigo = 0x7f0600f0;
        public static int item_back_color = 0x7f0600f1;
        public static int item_buynum_color = 0x7f0600f2;
        public static int item_divider_color = 0x7f0600f3;
        public static int ivory = 0x7f0600f4;
        public static int khaki = 0x7f0600f5;
        public static int lavender = 0x7f0600f6;
        public static int lavenderblush = 0x7f0600f7;
        public static int lawngreen = 0x7f0600f8;
        public static int layout_back_color = 0x7f0600f9;
        public static int lemonchiffon = 0x7f0600fa;
        public static int light_black = 0x7f0600fb;
        public static int light_blue = 0x7f0600fc;
        public static int light_white = 0x7f0600fd;
        public static int lightblue = 0x7f0600fe;
        public static int lightcoral = 0x7f0600ff;
        public static int lightcyan = 0x7f060100;
        public static int lightgoldenrodyellow = 0x7f060101;
        public static int lightgray = 0x7f060102;
        public static int lightgreen = 0x7f060103;
        public static int lightgrey = 0x7f060104;
        public static int lightpink = 0x7f060105;
        public static int lightransparent = 0x7f060106;
        public static int lightsalmon = 0x7f060107;
        public static int lightseagreen = 0x7f060108;
        public static int lightskyblue = 0x7f060109;
        public static int lightslategray = 0x7f06010a;
        public static int lightslategrey = 0x7f06010b;
        public static int lightsteelblue = 0x7f06010c;
        public static int lightyellow = 0x7f06010d;
        public static int lime = 0x7f06010e;
        public static int limegreen = 0x7f06010f;
        public static int line_gray = 0x7f060110;
        public static int line_gray1 = 0x7f060111;
        public static int line_graycd = 0x7f060112;
        public static int linen = 0x7f060113;
        public static int listview_divider_color = 0x7f060114;
        public static int lite_blue = 0x7f060115;
        public static int login_btn_normal_bg = 0x7f060116;
        public static int login_btn_pressed_bg = 0x7f060117;
        public static int login_business_bottom_bg = 0x7f060118;
        public static int login_business_top_bg = 0x7f060119;
        public static int magenta = 0x7f06011a;
        public static int main_tab_selector = 0x7f06011b;
        public static int main_tab_text = 0x7f06011c;
        public static int maroon = 0x7f06011d;
        public static int material_gray = 0x7f060123;
        public static int material_green = 0x7f060124;
        public static int mediumaquamarine = 0x7f060168;
        public static int mediumblue = 0x7f060169;
        public static int mediumorchid = 0x7f06016a;
        public static int mediumpurple = 0x7f06016b;
        public static int mediumseagreen = 0x7f06016c;
        public static int mediumslateblue = 0x7f06016d;
        public static int mediumspringgreen = 0x7f06016e;
        public static int mediumturquoise = 0x7f06016f;
        public static int mediumvioletred = 0x7f060170;
        public static int midnightblue = 0x7f060171;
        public static int mintcream = 0x7f060172;
        public static int mistyrose = 0x7f060173;
        public static int moccasin = 0x7f060174;
        public static int nav_bottom_color = 0x7f06018f;
        public static int nav_bottom_color_select = 0x7f060190;
        public static int navajowhite = 0x7f060191;
        public static int navpage = 0x7f060192;
        public static int navy = 0x7f060193;
        public static int no_color = 0x7f060194;
        public static int nothing = 0x7f060195;
        public static int oldlace = 0x7f060199;
        public static int olive = 0x7f06019a;
        public static int olivedrab = 0x7f06019b;
        public static int orange = 0x7f06019c;
        public static int orangered = 0x7f06019d;
        public static int orchid = 0x7f06019e;
        public static int palegoldenrod = 0x7f06019f;
        public static int palegreen = 0x7f0601a0;
        public static int paleturquoise = 0x7f0601a1;
        public static int palevioletred = 0x7f0601a2;
        public static int papayawhip = 0x7f0601a3;
        public static int passenger_60green = 0x7f0601a4;
        public static int passenger_green = 0x7f0601a5;
        public static int peachpuff = 0x7f0601a6;
        public static int peru = 0x7f0601a7;
        public static int pink = 0x7f0601a8;
        public static int plum = 0x7f0601a9;
        public static int popup_main_background = 0x7f0601aa;
        public static int possible_result_points = 0x7f0601ab;
        public static int powderblue = 0x7f0601ac;
        public static int price_hard_red = 0x7f0601ae;
        public static int purple = 0x7f0601b7;
        public static int red = 0x7f0601b8;
        public static int red1 = 0x7f0601b9;
        public static int red2 = 0x7f0601ba;
        public static int red4 = 0x7f0601bb;
        public static int result_view = 0x7f0601bc;
        public static int rili_border_color = 0x7f0601bd;
        public static int rili_font_normal = 0x7f0601be;
        public static int rili_font_week = 0x7f0601bf;
        public static int rili_topview_bg = 0x7f0601c0;
        public static int rosybrown = 0x7f0601c3;
        public static int royalblue = 0x7f0601c4;
        public static int saddlebrown = 0x7f0601c5;
        public static int salmon = 0x7f0601c6;
        public static int sandybrown = 0x7f0601c7;
        public static int seagreen = 0x7f0601c8;
        public static int seashell = 0x7f0601c9;
        public static int semitransparent = 0x7f0601cf;
        public static int sienna = 0x7f0601d0;
        public static int silver = 0x7f0601d1;
        public static int skyblue = 0x7f0601d2;
        public static int slateblue = 0x7f0601d3;
        public static int slategray = 0x7f0601d4;
        public static int slategrey = 0x7f0601d5;
        public static int snow = 0x7f0601d6;
        public static int springgreen = 0x7f0601d7;
        public static int state_action_btn_color = 0x7f0601d8;
        public static int state_btn_color = 0x7f0601d9;
        public static int steelblue = 0x7f0601da;
        public static int suntan = 0x7f0601db;
        public static int t_color_deep_blue = 0x7f0601e2;
        public static int t_third_login = 0x7f0601e3;
        public static int tab_normal_color = 0x7f0601e4;
        public static int tag_gay_border = 0x7f0601e5;
        public static int tan = 0x7f0601e6;
        public static int task_card_bg = 0x7f0601e7;
        public static int task_card_border_bg = 0x7f0601e8;
        public static int task_operated_bg = 0x7f0601e9;
        public static int teal = 0x7f0601ea;
        public static int text_color = 0x7f0601eb;
        public static int text_shopingcart_size1 = 0x7f0601ec;
        public static int thistle = 0x7f0601ed;
        public static int title_blue = 0x7f0601ee;
        public static int title_blue1 = 0x7f0601ef;
        public static int title_font_color = 0x7f0601f0;
        public static int title_green = 0x7f0601f1;
        public static int title_name_color = 0x7f0601f2;
        public static int title_red = 0x7f0601f3;
        public static int toasterro = 0x7f0601f4;
        public static int tomato = 0x7f0601f5;
        public static int transparent = 0x7f0601f9;
        public static int turquoise = 0x7f060209;
        public static int tv_red_tip = 0x7f06020a;
        public static int viewfinder_mask = 0x7f06020b;
        public static int violet = 0x7f06020c;
        public static int weichuli = 0x7f06020d;
        public static int wheat = 0x7f06020e;
        public static int white = 0x7f06020f;
        public static int white5a = 0x7f060210;
        public static int whitefe = 0x7f060211;
        public static int whitesmoke = 0x7f060212;
        public static int window_background = 0x7f060213;
        public static int window_bg = 0x7f060214;
        public static int wxblue = 0x7f060215;
        public static int xieyi_gray = 0x7f060216;
        public static int xieyi_user = 0x7f060217;
        public static int yellow = 0x7f060218;
        public static int yichuli = 0x7f060219;
        public static int yiwancheng = 0x7f06021a;
    }

    public static final class drawable {
        private drawable() {}

        public static int icon = 0x7f0801b2;
        public static int notification_icon = 0x7f080265;
    }

    public static final class id {
        private id() {}

        public static int label_tv = 0x7f0a01e3;
        public static int nest_back = 0x7f0a02f4;
        public static int nest_carnumber = 0x7f0a02f5;
        public static int picker_cancel = 0x7f0a0316;
        public static int picker_close = 0x7f0a0317;
        public static int picker_submit = 0x7f0a0318;
        public static int picker_title = 0x7f0a0319;
        public static int tv_right = 0x7f0a03f9;
        public static int tv_title = 0x7f0a03fa;
        public static int wheelview_container = 0x7f0a0425;
        public static int wheelview_single = 0x7f0a0426;
        public static int wheelview_tips = 0x7f0a0427;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0d0020;
        public static int activity_next = 0x7f0d0021;
        public static int layout_dialog_top_button = 0x7f0d0095;
        public static int picker_footer = 0x7f0d00f6;
        public static int picker_header = 0x7f0d00f7;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int icon = 0x7f0f0001;
        public static int icon_foreground = 0x7f0f0002;
        public static int icon_round = 0x7f0f0003;
    }

    public static final class string {
        private string() {}

        public static int HeDcLogUploadURL = 0x7f120015;
        public static int PlatformChannel = 0x7f120018;
        public static int ServerHost = 0x7f12001c;
        public static int ServerHost2 = 0x7f12001d;
        public static int accountAgreementUrl = 0x7f120044;
        public static int accountPolicyUrl = 0x7f120046;
        public static int app_id = 0x7f12009a;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200c2;
        public static int facebook_client_token = 0x7f120125;
        public static int fb_login_protocol_scheme = 0x7f12012d;
        public static int firebase_database_url = 0x7f120133;
        public static int gcm_defaultSenderId = 0x7f12013b;
        public static int google_api_key = 0x7f120145;
        public static int google_app_id = 0x7f120146;
        public static int google_crash_reporting_api_key = 0x7f120147;
        public static int google_storage_bucket = 0x7f120148;
        public static int jconnect_droid_config_api_key = 0x7f120153;
        public static int jconnect_droid_config_project = 0x7f120154;
        public static int jconnect_droid_config_server_url = 0x7f120155;
        public static int obbDownloadHost = 0x7f120196;
        public static int project_id = 0x7f1201bb;
        public static int resCDNHost = 0x7f1201c6;
    }

    public static final class style {
        private style() {}

        public static int Animation_CustomPopup = 0x7f130005;
        public static int Button_Style = 0x7f1300e8;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rule = 0x7f150002;
    }
}

package com.lanrotor.make_money_apk;

public final class R {
    public static final class attr {
        public static final int font = 2130771968;
        public static final int fontProviderAuthority = 2130771969;
        public static final int fontProviderCerts = 2130771970;
        public static final int fontProviderPackage = 2130771971;
        public static final int fontProviderQuery = 2130771972;
        public static final int fontStyle = 2130771973;
        public static final int fontWeight = 2130771974;
    }

    public static final class color {
        public static final int colorAccent = 2130837504;
        public static final int colorPrimary = 2130837505;
        public static final int colorPrimaryDark = 2130837506;
    }

    public static final class drawable {
        public static final int free_dialog_bg = 2130903040;
        public static final int gdt_ic_back = 2130903041;
        public static final int gdt_ic_browse = 2130903042;
        public static final int gdt_ic_download = 2130903043;
        public static final int gdt_ic_enter_fullscreen = 2130903044;
        public static final int gdt_ic_exit_fullscreen = 2130903045;
        public static final int gdt_ic_express_back_to_port = 2130903046;
        public static final int gdt_ic_express_close = 2130903047;
        public static final int gdt_ic_express_enter_fullscreen = 2130903048;
        public static final int gdt_ic_express_pause = 2130903049;
        public static final int gdt_ic_express_play = 2130903050;
        public static final int gdt_ic_express_volume_off = 2130903051;
        public static final int gdt_ic_express_volume_on = 2130903052;
        public static final int gdt_ic_native_back = 2130903053;
        public static final int gdt_ic_native_download = 2130903054;
        public static final int gdt_ic_native_volume_off = 2130903055;
        public static final int gdt_ic_native_volume_on = 2130903056;
        public static final int gdt_ic_pause = 2130903057;
        public static final int gdt_ic_play = 2130903058;
        public static final int gdt_ic_progress_thumb_normal = 2130903059;
        public static final int gdt_ic_replay = 2130903060;
        public static final int gdt_ic_seekbar_background = 2130903061;
        public static final int gdt_ic_seekbar_progress = 2130903062;
        public static final int gdt_ic_volume_off = 2130903063;
        public static final int gdt_ic_volume_on = 2130903064;
        public static final int icon = 2130903065;
        public static final int logo = 2130903066;
    }

    public static final class id {
        public static final int download_main_progressBarlist = 2130968576;
        public static final int italic = 2130968577;
        public static final int message = 2130968578;
        public static final int no = 2130968579;
        public static final int normal = 2130968580;
        public static final int textView = 2130968581;
        public static final int title = 2130968582;
        public static final int updateApkProgressBar = 2130968583;
        public static final int yes = 2130968584;
    }

    public static final class layout {
        public static final int activity_launch = 2131034112;
        public static final int dialog = 2131034113;
        public static final int dialog_downapk = 2131034114;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int MyDialog = 2131165184;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130771969, 2130771970, 2130771971, 2130771972};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderPackage = 2;
        public static final int FontFamily_fontProviderQuery = 3;
        public static final int[] FontFamilyFont = {2130771968, 2130771973, 2130771974};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }

    public static final class xml {
        public static final int gdt_file_path = 2131296256;
        public static final int provider_paths = 2131296257;
    }
}

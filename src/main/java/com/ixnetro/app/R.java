package com.ixnetro.app;

public final class R {
    private R() {
    }

    public static final class string {
        public static int set_update_hint = 2131558497;
        public static int set_update_ready = 2131558498;

        private string() {
        }
    }

    public static final class color {
        public static int dialog_accent    = 2130968591;
        public static int dialog_card      = 2130968592;
        public static int dialog_ink       = 2130968593;
        public static int dialog_line      = 2130968594;
        public static int dialog_mut       = 2130968595;
        public static int ic_launcher_background = 2130968596;
        public static int splash_bg        = 2130968599;

        private color() {
        }
    }

    public static final class drawable {
        public static int dialog_card  = 2131099667;
        public static int dialog_frame = 2131099668;
        public static int ixnetro_mark = 2131099693;
        public static int splash_blank = 2131099694;

        private drawable() {
        }
    }

    /** Bundled font resources via {@code @font}. */
    public static final class font {
        /** Regular weight. */
        public static int plex_regular = 2131165185;
        /** Bold weight. */
        public static int plex_bold = 2131165184;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher        = 2131427329;
        public static int ic_launcher_fg     = 2131427330;
        public static int ic_launcher_round  = 2131427331;
        public static int avatar = 2131427328;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int changelog = 2131492864;
        public static int license_apache2 = 2131492865;
        public static int license_ofl11 = 2131492866;

        private raw() {
        }
    }

    public static final class style {
        public static int Theme_Ixnetro = 2131623947;
        public static int Theme_Ixnetro_Dialog = 2131623948;
        public static int Theme_Ixnetro_Dialog_Button = 2131623949;
        public static int Theme_Ixnetro_Dialog_Title = 2131623950;

        private style() {
        }
    }
}

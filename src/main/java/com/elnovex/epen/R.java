package com.elnovex.epen;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ebenap_penset_bg=0x7f0700da;
        public static final int ebenap_penset_brush=0x7f0700db;
        public static final int ebenap_penset_brush_off=0x7f0700dc;
        public static final int ebenap_penset_btn_normal=0x7f0700dd;
        public static final int ebenap_penset_btn_press=0x7f0700de;
        public static final int ebenap_penset_btn_src_a=0x7f0700df;
        public static final int ebenap_penset_btn_src_b=0x7f0700e0;
        public static final int ebenap_penset_btn_style=0x7f0700e1;
        public static final int ebenap_penset_color_normal=0x7f0700e2;
        public static final int ebenap_penset_color_press=0x7f0700e3;
        public static final int ebenap_penset_custom_color_bg=0x7f0700e4;
        public static final int ebenap_penset_mark=0x7f0700e5;
        public static final int ebenap_penset_mark_off=0x7f0700e6;
        public static final int ebenap_penset_no_custom_color=0x7f0700e7;
        public static final int ebenap_penset_oilpen=0x7f0700e8;
        public static final int ebenap_penset_oilpen_off=0x7f0700e9;
        public static final int ebenap_penset_pen=0x7f0700ea;
        public static final int ebenap_penset_pen_off=0x7f0700eb;
        public static final int ebenap_penset_pencil=0x7f0700ec;
        public static final int ebenap_penset_pencil_off=0x7f0700ed;
        public static final int ebenap_penset_rectext_left_bg=0x7f0700ee;
        public static final int ebenap_penset_rectext_line_bg=0x7f0700ef;
        public static final int ebenap_penset_rectext_mid_bg=0x7f0700f0;
        public static final int ebenap_penset_rectext_right_bg=0x7f0700f1;
        public static final int ebenap_penset_rectext_short_bg=0x7f0700f2;
        public static final int ebenap_penset_seekbar_bg_panel=0x7f0700f3;
        public static final int ebenap_penset_seekbar_style=0x7f0700f4;
        public static final int ebenap_penset_show_bg=0x7f0700f5;
        public static final int ebenap_penset_thumb=0x7f0700f6;
        public static final int ebenap_penset_thume_normal=0x7f0700f7;
        public static final int ebenap_penset_thume_press=0x7f0700f8;
        public static final int ebenap_penset_verseekbar_thums=0x7f0700f9;
        public static final int ic_sysbar_pen=0x7f070108;

        private drawable() {}
    }
    public static final class id {
        public static final int ebenap_penset_color_choose_item=0x7f0800c6;
        public static final int ebenap_penset_color_choose_panel=0x7f0800c7;
        public static final int ebenap_penset_font_show_image=0x7f0800c8;
        public static final int ebenap_penset_penname_brush=0x7f0800c9;
        public static final int ebenap_penset_penname_mark=0x7f0800ca;
        public static final int ebenap_penset_penname_oilpen=0x7f0800cb;
        public static final int ebenap_penset_penname_pen=0x7f0800cc;
        public static final int ebenap_penset_penname_pencil=0x7f0800cd;
        public static final int ebenap_penset_regulate_color_panel=0x7f0800ce;
        public static final int ebenap_penset_seekbar_width=0x7f0800cf;
        public static final int ebenap_penset_text_width=0x7f0800d0;
        public static final int edit_text=0x7f0800d2;

        private id() {}
    }
    public static final class layout {
        public static final int elnovex_penset=0x7f0a0098;
        public static final int elnovex_penset_gridview_item=0x7f0a0099;

        private layout() {}
    }
    public static final class string {
        public static final int ebenap_penset_string_penshow=0x7f0e0068;
        public static final int ebenap_penset_string_pensize=0x7f0e0069;

        private string() {}
    }
}

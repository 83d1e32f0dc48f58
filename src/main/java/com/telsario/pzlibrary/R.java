package com.telsario.pzlibrary;

public final class R {
    public static final class color {
        public static final int red=0x7f070000;
        public static final int white=0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ad;
        public static final int view_imageindicator_image_indicator=0x7f02023a;
        public static final int view_imageindicator_image_indicator_focus=0x7f02023b;
    }
    public static final class id {
        public static final int indicater_layout=0x7f0902ec;
        public static final int left_button=0x7f0902ea;
        public static final int right_button=0x7f0902eb;
        public static final int tvToastMsg=0x7f0902df;
        public static final int view_pager=0x7f0902e9;
        public static final int xlistview_footer_content=0x7f090304;
        public static final int xlistview_footer_hint_textview=0x7f090306;
        public static final int xlistview_footer_progressbar=0x7f090305;
        public static final int xlistview_header_arrow=0x7f09030b;
        public static final int xlistview_header_content=0x7f090307;
        public static final int xlistview_header_hint_textview=0x7f090309;
        public static final int xlistview_header_progressbar=0x7f09030c;
        public static final int xlistview_header_text=0x7f090308;
        public static final int xlistview_header_time=0x7f09030a;
    }
    public static final class layout {
        public static final int toast_layout=0x7f03008b;
        public static final int view_imageindicator=0x7f03008e;
        public static final int xlistview_footer=0x7f030093;
        public static final int xlistview_header=0x7f030094;
    }
    public static final class string {
        public static final int action_settings=0x7f06004b;
        public static final int app_name=0x7f060049;
        public static final int hello_world=0x7f06004a;
        public static final int load_all=0x7f060052;
        public static final int no_data=0x7f060053;
        public static final int xlistview_footer_hint_normal=0x7f060050;
        public static final int xlistview_footer_hint_ready=0x7f060051;
        public static final int xlistview_header_hint_loading=0x7f06004e;
        /** header */
        public static final int xlistview_header_hint_normal=0x7f06004c;
        /** header */
        public static final int xlistview_header_hint_ready=0x7f06004d;
        public static final int xlistview_header_last_time=0x7f06004f;
    }
}

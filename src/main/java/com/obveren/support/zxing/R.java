package com.obveren.support.zxing;

public final class R {

    public static final class attr {
        public static final int qr_angleColor = 2130903414;
        public static final int qr_errorHint = 2130903415;
        public static final int qr_height = 2130903416;
        public static final int qr_hint = 2130903417;
        public static final int qr_offsetX = 2130903418;
        public static final int qr_offsetY = 2130903419;
        public static final int qr_showPossiblePoint = 2130903420;
        public static final int qr_textErrorHintColor = 2130903421;
        public static final int qr_textHintColor = 2130903422;
        public static final int qr_width = 2130903423;

    }
    public static final class color {
        public static final int zxing_possible_result_points = 2131034259;
        public static final int zxing_result_view = 2131034260;
        public static final int zxing_viewfinder_frame = 2131034261;
        public static final int zxing_viewfinder_laser = 2131034262;
        public static final int zxing_viewfinder_mask = 2131034263;
    }

    public static final class dimen {
        public static final int capture_activity_margin_top = 2131099724;
    }

    public static final class drawable {
        public static final int zxing_album = 2131165493;
        public static final int zxing_back = 2131165494;
        public static final int zxing_bar_code = 2131165495;
        public static final int zxing_flash_lamp = 2131165496;
        public static final int zxing_grid_scan_line = 2131165497;
        public static final int zxing_qr_code = 2131165498;
        public static final int zxing_strobe_light = 2131165499;
    }

    public static final class id {
        public static final int auto_focus = 2131230814;
        public static final int back_ibtn = 2131230815;
        public static final int decode = 2131230866;
        public static final int decode_failed = 2131230867;
        public static final int decode_succeeded = 2131230868;
        public static final int encode_failed = 2131230893;
        public static final int encode_succeeded = 2131230894;
        public static final int flash_ibtn = 2131230914;
        public static final int gallery_tv = 2131230918;
        public static final int launch_product_query = 2131230942;
        public static final int preview_view = 2131230979;
        public static final int quit = 2131230987;
        public static final int restart_preview = 2131230995;
        public static final int return_scan_result = 2131230996;
        public static final int search_book_contents_failed = 2131231022;
        public static final int search_book_contents_succeeded = 2131231023;
        public static final int swipe_load_more_footer = 2131231076;
        public static final int swipe_refresh_header = 2131231077;
        public static final int swipe_target = 2131231078;
        public static final int viewfinder_view = 2131231197;
    }

    public static final class layout {
        public static final int zxing_activity_capture = 2131361911;
    }

    public static final class raw {
        public static final int zxing_beep = 2131492864;
    }

    public static final class style {
        public static final int CaptureActivity = 2131624123;
    }

    public static final class styleable {
        public static final int qr_ViewfinderView_qr_angleColor = 0;
        public static final int qr_ViewfinderView_qr_errorHint = 1;
        public static final int qr_ViewfinderView_qr_height = 2;
        public static final int qr_ViewfinderView_qr_hint = 3;
        public static final int qr_ViewfinderView_qr_offsetX = 4;
        public static final int qr_ViewfinderView_qr_offsetY = 5;
        public static final int qr_ViewfinderView_qr_showPossiblePoint = 6;
        public static final int qr_ViewfinderView_qr_textErrorHintColor = 7;
        public static final int qr_ViewfinderView_qr_textHintColor = 8;
        public static final int qr_ViewfinderView_qr_width = 9;
        public static final int[] qr_ViewfinderView = {
                R.attr.qr_angleColor, R.attr.qr_errorHint, R.attr.qr_height, R.attr.qr_hint, 
                R.attr.qr_offsetX, R.attr.qr_offsetY, R.attr.qr_showPossiblePoint,
                R.attr.qr_textErrorHintColor, R.attr.qr_textHintColor,R.attr.qr_width};
    }
}

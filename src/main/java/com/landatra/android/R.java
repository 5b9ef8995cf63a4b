package com.landatra.android;

public final class R {
    public static final class anim {
        public static final int custom_anim = 2130968576;
        public static final int fade_in = 2130968577;
        public static final int fade_in2 = 2130968578;
        public static final int fade_in3 = 2130968579;
        public static final int layout_bottom_to_top_slide = 2130968580;
        public static final int move_possion = 2130968581;
        public static final int popup_left_to_right = 2130968582;
        public static final int popup_left_to_right1 = 2130968583;
        public static final int popup_right_to_left = 2130968584;
        public static final int popup_right_to_left1 = 2130968585;
        public static final int popup_show_navbar = 2130968586;
        public static final int rotate_down = 2130968587;
        public static final int rotate_up = 2130968588;
        public static final int slide_in_bottom = 2130968589;
        public static final int slide_in_left = 2130968590;
        public static final int slide_in_right = 2130968591;
        public static final int slide_in_top = 2130968592;
        public static final int slide_out_bottom = 2130968593;
        public static final int slide_out_left = 2130968594;
        public static final int slide_out_right = 2130968595;
        public static final int slide_out_top = 2130968596;
        public static final int slide_right = 2130968597;
    }

    public static final class attr {
        public static final int actionViewId = 2130772106;
        public static final int toolViewId = 2130772107;
    }

    public static final class id {
        public static final int action_view = 2131558402;
        public static final int imageView1 = 2131558552;
        public static final int tool_view = 2131558403;
    }

    public static final class layout {
        public static final int loading = 2130903081;
    }

    public static final class raw {
        public static final int loading_0 = 2131099649;
        public static final int loading_1 = 2131099650;
        public static final int loading_10 = 2131099651;
        public static final int loading_11 = 2131099652;
        public static final int loading_2 = 2131099653;
        public static final int loading_3 = 2131099654;
        public static final int loading_4 = 2131099655;
        public static final int loading_5 = 2131099656;
        public static final int loading_6 = 2131099657;
        public static final int loading_7 = 2131099658;
        public static final int loading_8 = 2131099659;
        public static final int loading_9 = 2131099660;
        public static final int mini_crown_impact = 2131099661;
        public static final int pin = 2131099662;
        public static final int sound_1 = 2131099663;
        public static final int sound_2 = 2131099664;
        public static final int sound_3 = 2131099665;
        public static final int sound_btn_close = 2131099666;
        public static final int sound_notification = 2131099667;
        public static final int sound_sub_menu = 2131099668;
    }

    public static final class styleable {
        public static final int PullActivateLayout_actionViewId = 0;
        public static final int PullActivateLayout_toolViewId = 1;
        public static final int[] PullActivateLayout = {2130772106, 2130772107};
    }

    public static final class xml {
        public static final int loading = 2131034141;
    }
}

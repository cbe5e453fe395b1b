package com.brivotec.res;

public final class R {

    public static final class layout {
        public static final int notification_action = 2131493126;

        public static final int notification_action_tombstone = 2131493127;

        public static final int notification_template_custom_big = 2131493152;

        public static final int notification_template_icon_group = 2131493153;

        public static final int notification_template_part_chronometer = 2131493157;

        public static final int notification_template_part_time = 2131493158;

        public static final int toast_custom_layout;

        public static final int toast_news_fetched_layout;

        static {
            toast_custom_layout = 2131493199;
            toast_news_fetched_layout = 2131493201;
        }
    }

    public static final class id {
        public static final int action_container = 2131296277;

        public static final int action_divider = 2131296279;

        public static final int action_image = 2131296280;

        public static final int action_text = 2131296287;

        public static final int actions = 2131296288;

        public static final int async = 2131296312;

        public static final int blocking = 2131296328;

        public static final int bottom = 2131296333;

        public static final int chronometer = 2131296384;

        public static final int end = 2131296505;

        public static final int forever = 2131296561;

        public static final int icon = 2131296602;

        public static final int icon_group = 2131296603;

        public static final int info = 2131296622;

        public static final int italic = 2131296625;

        public static final int item_touch_helper_previous_elevation = 2131296632;

        public static final int left = 2131296676;

        public static final int line1 = 2131296683;

        public static final int line3 = 2131296684;

        public static final int none = 2131296836;

        public static final int normal = 2131296837;

        public static final int notification_background = 2131296840;

        public static final int notification_main_column = 2131296846;

        public static final int notification_main_column_container = 2131296847;

        public static final int right = 2131296947;

        public static final int right_icon = 2131296949;

        public static final int right_side = 2131296951;

        public static final int start = 2131297039;

        public static final int tag_transition_group = 2131297075;

        public static final int tag_unhandled_key_event_manager = 2131297076;

        public static final int tag_unhandled_key_listeners = 2131297077;

        public static final int text = 2131297082;

        public static final int text2 = 2131297083;

        public static final int time = 2131297093;

        public static final int title = 2131297098;

        public static final int toast_tv;

        public static final int top = 2131297117;

        static {
            toast_tv = 2131297105;
        }
    }
}

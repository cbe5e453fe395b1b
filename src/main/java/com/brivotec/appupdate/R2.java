/*
 * Holds fixed int identifiers that UpdateDialog uses in place of generated resource references: a
 * dialog theme, a content layout, the view ids it looks up, and the status string for a finished
 * download. The values are compile-time constants, so they have to match the ids in the built
 * resources; if they drift, setContentView, findViewById and setText would resolve the wrong
 * resource or none at all.
 */
package com.brivotec.appupdate;

public final class R2 {

    /**
     * Layout ids; UpdateDialog.onCreate inflates app_update_dialog as its content view.
     */
    public static final class Layout2 {
        public static final int app_update_dialog = 2131492930;

        public static final int notification_action = 2131493126;
        public static final int notification_action_tombstone = 2131493127;

        public static final int notification_template_custom_big = 2131493152;
        public static final int notification_template_icon_group = 2131493153;
        public static final int notification_template_part_chronometer = 2131493157;
        public static final int notification_template_part_time = 2131493158;

        public static final int toast_custom_layout = 2131493199;
        public static final int toast_news_fetched_layout = 2131493201;
    }

    /**
     * View ids looked up inside that layout; UpdateDialog reads update_imageview, progress_layout,
     * download_status_tv, total_size_tv, progress_bar and progress_tv, and findViewById returns
     * null for an id absent from the inflated layout, so the first method call on that view would
     * throw NullPointerException.
     */
    public static final class Id {
        public static final int action_container = 2131296277;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296280;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296312;
        public static final int blocking = 2131296328;
        public static final int bottom = 2131296333;

        public static final int chronometer = 2131296384;

        public static final int download_status_tv = 2131296489;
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
        public static final int progress_bar = 2131296892;
        public static final int progress_layout = 2131296895;
        public static final int progress_tv = 2131296896;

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
        public static final int toast_tv = 2131297105;
        public static final int top = 2131297117;
        public static final int total_size_tv = 2131297120;
        public static final int update_imageview = 2131297191;
    }

    /**
     * String ids; app_update_downloaded is passed to setText on the status view once download
     * progress reaches 100.
     */
    public static final class Strings {
        public static final int app_name = 2131689530;
        public static final int days_ago = 2131689646;
        public static final int hours_ago = 2131689752;
        public static final int just_now = 2131689766;
        public static final int minutes_ago = 2131689808;
        public static final int no_more_news = 2131689831;
        public static final int status_bar_notification_info_overflow = 2131689957;

        public static final int app_update_downloaded = 2131689532;
        public static final int app_update_downloading = 2131689533;
    }

    /**
     * Style ids; app_update_dialog_style is the theme passed to the Dialog constructor, which
     * shapes the dialog window before onAttachedToWindow widens it to match the parent.
     */
    public static final class Style {
        public static final int TextAppearance_Compat_Notification = 2131755313;
        public static final int TextAppearance_Compat_Notification_Info = 2131755314;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755316;
        public static final int TextAppearance_Compat_Notification_Time = 2131755319;
        public static final int TextAppearance_Compat_Notification_Title = 2131755321;
        public static final int Widget_Compat_NotificationActionContainer = 2131755490;
        public static final int Widget_Compat_NotificationActionText = 2131755491;
        public static final int Widget_Support_CoordinatorLayout = 2131755538;

        public static final int app_update_dialog_style = 2131755540;
    }
}

package beltaza;

import com.qihoo360.transfer.R;

/**
 * Resource ids of the card and list code, grouped by type. Each one is the id that aapt gave
 * the resource in R; the lower-case groups are the same ids under R's own group names.
 */
public final class ResourceIds {

    public static final class StringRes {
        public static final int RetryMessge = R.string.RetryMessge;
        public static final int RetryServerError = R.string.RetryServerError;
        public static final int app_info_down_url_empty_tips = R.string.app_info_down_url_empty_tips;
        public static final int app_list_item_play_count_format = R.string.app_list_item_play_count_format;
        public static final int app_list_item_use_count_format = R.string.app_list_item_use_count_format;
        public static final int click_ref = R.string.click_ref;
        public static final int click_ref_net_ok = R.string.click_ref_net_ok;
        public static final int low_app_os_toast = R.string.low_app_os_toast;
        public static final int recommend_app_default_title = R.string.recommend_app_default_title;
        public static final int ten_thousand_times_download_soft = R.string.ten_thousand_times_download_soft;
    }

    public static final class IdRes {
        public static final int RefreshLinear = R.id.RefreshLinear;
        public static final int RefreshLinear_layout = R.id.RefreshLinear_layout;
        public static final int apk_desc = R.id.apk_desc;
        public static final int apk_icon = R.id.apk_icon;
        public static final int apk_status_btn = R.id.apk_status_btn;
        public static final int apk_title = R.id.apk_title;
        public static final int app_box_label = R.id.app_box_label;
        public static final int app_flag = R.id.app_flag;
        public static final int body_2_tv_desc_1 = R.id.body_2_tv_desc_1;
        public static final int bottom_divider = R.id.bottom_divider;
        public static final int common_content_root = R.id.common_content_root;
        public static final int common_list_desc = R.id.common_list_desc;
        public static final int common_list_download = R.id.common_list_download;
        public static final int common_list_download_proxy = R.id.common_list_download_proxy;
        public static final int common_list_icon = R.id.common_list_icon;
        public static final int common_list_name = R.id.common_list_name;
        public static final int common_list_tv_desc_3 = R.id.common_list_tv_desc_3;
        public static final int common_not_content = R.id.common_not_content;
        public static final int common_not_content_inflator = R.id.common_not_content_inflator;
        public static final int common_refresh_retry = R.id.common_refresh_retry;
        public static final int common_refresh_retry_content = R.id.common_refresh_retry_content;
        public static final int common_retry_layout = R.id.common_retry_layout;
        public static final int common_retry_layout_inflator = R.id.common_retry_layout_inflator;
        public static final int container_card_more = R.id.container_card_more;
        public static final int container_card_title = R.id.container_card_title;
        public static final int container_card_title_area = R.id.container_card_title_area;
        public static final int container_checkbox_layout = R.id.container_checkbox_layout;
        public static final int container_divider_bottom = R.id.container_divider_bottom;
        public static final int container_divider_top = R.id.container_divider_top;
        public static final int container_item_layout_checkbox = R.id.container_item_layout_checkbox;
        public static final int download_progress_container = R.id.download_progress_container;
        public static final int firm_sdk_info_flag = R.id.firm_sdk_info_flag;
        public static final int footer_end = R.id.footer_end;
        public static final int footer_loading = R.id.footer_loading;
        public static final int footer_retry = R.id.footer_retry;
        public static final int footer_retry_btn = R.id.footer_retry_btn;
        public static final int gridlayout = R.id.gridlayout;
        public static final int jump_title_ig = R.id.jump_title_ig;
        public static final int loading = R.id.loading;
        public static final int loading_error_img = R.id.loading_error_img;
        public static final int network_error_img = R.id.network_error_img;
        public static final int nojump_title_container_ll = R.id.nojump_title_container_ll;
        public static final int nojump_title_tv = R.id.nojump_title_tv;
        public static final int recommend_card_desc = R.id.recommend_card_desc;
        public static final int recommend_card_img = R.id.recommend_card_img;
        public static final int recommend_card_title = R.id.recommend_card_title;
        public static final int recommend_item_download = R.id.recommend_item_download;
        public static final int recommend_item_root = R.id.recommend_item_root;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int retry_text_view = R.id.retry_text_view;
    }

    public static final class LayoutRes {
        public static final int common_listview_refreshroot_stub = R.layout.common_listview_refreshroot_stub;
        public static final int container_card_2001 = R.layout.container_card_2001;
        public static final int container_card_2002 = R.layout.container_card_2002;
        public static final int container_card_2003 = R.layout.container_card_2003;
        public static final int container_item_100000 = R.layout.container_item_100000;
        public static final int container_item_1001 = R.layout.container_item_1001;
        public static final int container_item_1002 = R.layout.container_item_1002;
        public static final int container_item_1003 = R.layout.container_item_1003;
        public static final int container_item_1004 = R.layout.container_item_1004;
        public static final int container_item_1005 = R.layout.container_item_1005;
        public static final int container_item_1006 = R.layout.container_item_1006;
        public static final int container_item_1007 = R.layout.container_item_1007;
        public static final int modulation_footer_view = R.layout.modulation_footer_view;
        public static final int modulation_list_view = R.layout.modulation_list_view;
    }

    public static final class ColorRes {
        public static final int cpb_blue = R.color.cpb_blue;
        public static final int cpb_grey = R.color.cpb_grey;
        public static final int cpb_red = R.color.cpb_red;
        public static final int cpb_white = R.color.cpb_white;
        public static final int fbutton_default_color = R.color.fbutton_default_color;
        public static final int fbutton_default_shadow_color = R.color.fbutton_default_shadow_color;
    }

    public static final class DimenRes {
        public static final int card_2002_title_left_margin = R.dimen.card_2002_title_left_margin;
        public static final int cpb_btn_stroke_width = R.dimen.cpb_btn_stroke_width;
        public static final int cpb_stroke_width = R.dimen.cpb_stroke_width;
        public static final int fbutton_default_conner_radius = R.dimen.fbutton_default_conner_radius;
        public static final int fbutton_default_shadow_height = R.dimen.fbutton_default_shadow_height;
        public static final int item_1004_match_height = R.dimen.item_1004_match_height;
        public static final int item_1004_match_width = R.dimen.item_1004_match_width;
        public static final int item_1005_match_height = R.dimen.item_1005_match_height;
        public static final int item_1005_match_width = R.dimen.item_1005_match_width;
        public static final int item_1006_match_height = R.dimen.item_1006_match_height;
        public static final int item_1006_match_width = R.dimen.item_1006_match_width;
    }

    public static final class DrawableRes {
        public static final int common_list_hb_flag = R.drawable.common_list_hb_flag;
        public static final int common_list_hb_flag_small = R.drawable.common_list_hb_flag_small;
        public static final int common_list_lb_flag = R.drawable.common_list_lb_flag;
        public static final int cpb_background = R.drawable.cpb_background;
        public static final int loading = R.drawable.loading;
        public static final int loading_6 = R.drawable.loading_6;
        public static final int loading_error = R.drawable.loading_error;
        public static final int loading_error_1 = R.drawable.loading_error_1;
        public static final int network_error = R.drawable.network_error;
        public static final int network_error_8 = R.drawable.network_error_8;
        public static final int progressbar_shine = R.drawable.progressbar_shine;
    }

    public static final class StyleableRes {
        public static final int[] CircularProgressButton = R.styleable.CircularProgressButton;
        public static final int CircularProgressButton_cpb_colorComplete = R.styleable.CircularProgressButton_cpb_colorComplete;
        public static final int CircularProgressButton_cpb_colorError = R.styleable.CircularProgressButton_cpb_colorError;
        public static final int CircularProgressButton_cpb_colorOpen = R.styleable.CircularProgressButton_cpb_colorOpen;
        public static final int CircularProgressButton_cpb_colorWait = R.styleable.CircularProgressButton_cpb_colorWait;
        public static final int CircularProgressButton_cpb_colorProgress = R.styleable.CircularProgressButton_cpb_colorProgress;
        public static final int CircularProgressButton_cpb_colorIndicator = R.styleable.CircularProgressButton_cpb_colorIndicator;
        public static final int CircularProgressButton_cpb_progress_enable = R.styleable.CircularProgressButton_cpb_progress_enable;
        public static final int CircularProgressButton_cpb_textProgress = R.styleable.CircularProgressButton_cpb_textProgress;
        public static final int CircularProgressButton_cpb_colorIdle = R.styleable.CircularProgressButton_cpb_colorIdle;
        public static final int CircularProgressButton_cpb_colorIndicatorBackground = R.styleable.CircularProgressButton_cpb_colorIndicatorBackground;
        public static final int CircularProgressButton_cpb_colorInstalling = R.styleable.CircularProgressButton_cpb_colorInstalling;
        public static final int CircularProgressButton_cpb_colorMerge = R.styleable.CircularProgressButton_cpb_colorMerge;
        public static final int CircularProgressButton_cpb_colorPause = R.styleable.CircularProgressButton_cpb_colorPause;
        public static final int CircularProgressButton_cpb_colorProcess = R.styleable.CircularProgressButton_cpb_colorProcess;
        public static final int CircularProgressButton_cpb_colorWaitWifi = R.styleable.CircularProgressButton_cpb_colorWaitWifi;
        public static final int CircularProgressButton_cpb_cornerRadius = R.styleable.CircularProgressButton_cpb_cornerRadius;
        public static final int CircularProgressButton_cpb_hollow = R.styleable.CircularProgressButton_cpb_hollow;
        public static final int CircularProgressButton_cpb_paddingProgress = R.styleable.CircularProgressButton_cpb_paddingProgress;
        public static final int CircularProgressButton_cpb_textComplete = R.styleable.CircularProgressButton_cpb_textComplete;
        public static final int CircularProgressButton_cpb_textError = R.styleable.CircularProgressButton_cpb_textError;
        public static final int CircularProgressButton_cpb_textIdle = R.styleable.CircularProgressButton_cpb_textIdle;
        public static final int CircularProgressButton_cpb_textInstalled = R.styleable.CircularProgressButton_cpb_textInstalled;
        public static final int CircularProgressButton_cpb_textInstalling = R.styleable.CircularProgressButton_cpb_textInstalling;
        public static final int CircularProgressButton_cpb_textMerge = R.styleable.CircularProgressButton_cpb_textMerge;
        public static final int CircularProgressButton_cpb_textOpen = R.styleable.CircularProgressButton_cpb_textOpen;
        public static final int CircularProgressButton_cpb_textPause = R.styleable.CircularProgressButton_cpb_textPause;
        public static final int CircularProgressButton_cpb_textProcess = R.styleable.CircularProgressButton_cpb_textProcess;
        public static final int CircularProgressButton_cpb_textWait = R.styleable.CircularProgressButton_cpb_textWait;
        public static final int CircularProgressButton_cpb_textWaitWifi = R.styleable.CircularProgressButton_cpb_textWaitWifi;
        public static final int[] FButton = R.styleable.FButton;
        public static final int FButton_BorderColor = R.styleable.FButton_BorderColor;
        public static final int FButton_BorderWidth = R.styleable.FButton_BorderWidth;
        public static final int FButton_buttonColor = R.styleable.FButton_buttonColor;
        public static final int FButton_buttonHollow = R.styleable.FButton_buttonHollow;
        public static final int FButton_buttonState = R.styleable.FButton_buttonState;
        public static final int FButton_buttonState2Color = R.styleable.FButton_buttonState2Color;
        public static final int FButton_buttonState3Color = R.styleable.FButton_buttonState3Color;
        public static final int FButton_cornerRadius = R.styleable.FButton_cornerRadius;
        public static final int FButton_shadowColor = R.styleable.FButton_shadowColor;
        public static final int FButton_shadowEnabled = R.styleable.FButton_shadowEnabled;
        public static final int FButton_shadowHeight = R.styleable.FButton_shadowHeight;
    }

    public static final class id {
        public static final int EndFooter = R.id.EndFooter;
        public static final int RefreshLinear = R.id.RefreshLinear;
        public static final int RefreshLinear_layout = R.id.RefreshLinear_layout;
        public static final int RefreshProgress = R.id.RefreshProgress;
        public static final int RefreshRetry = R.id.RefreshRetry;
        public static final int common_goto_essential = R.id.common_goto_essential;
        public static final int common_not_content = R.id.common_not_content;
        public static final int common_not_content_inflator = R.id.common_not_content_inflator;
        public static final int common_refresh_retry = R.id.common_refresh_retry;
        public static final int common_retry_layout = R.id.common_retry_layout;
        public static final int common_retry_layout_inflator = R.id.common_retry_layout_inflator;
        public static final int footer_refresh_retry = R.id.footer_refresh_retry;
        public static final int refresh_layout = R.id.refresh_layout;
    }

    public static final class layout {
        public static final int common_list_foot_refresh = R.layout.common_list_foot_refresh;
        public static final int common_list_view = R.layout.common_list_view;
        public static final int common_listview_refreshroot_stub = R.layout.common_listview_refreshroot_stub;
    }

    public static final class dimen {
        public static final int bottom_bar_margin_bottom = R.dimen.bottom_bar_margin_bottom;
    }

    public static final class styleable {
        public static final int[] GridLayout = R.styleable.GridLayout;
        public static final int GridLayout_columnMargin = R.styleable.GridLayout_columnMargin;
        public static final int GridLayout_columnNum = R.styleable.GridLayout_columnNum;
        public static final int GridLayout_rowMargin = R.styleable.GridLayout_rowMargin;
    }
}

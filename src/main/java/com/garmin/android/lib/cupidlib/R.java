package com.garmin.android.lib.cupidlib;

/* Auto-generated - do not modify by hand */
public final class R {
	public static final class anim {
		public static final int progress_icon = 0x7f040000;
	}
	public static final class color {
		public static final int alishan_holo_blue_light = 0x7f050003;
		public static final int garmin_window_background_dark = 0x7f050002;
		public static final int garmin_window_background_light = 0x7f050001;
		public static final int holo_blue_bright = 0x7f050000;
	}
	public static final class dimen {
		public static final int cupid_alert_dialog_button_bar_height = 0x7f060005;
		public static final int cupid_alert_dialog_content_padding_bottom = 0x7f060004;
		public static final int cupid_alert_dialog_content_padding_side = 0x7f060002;
		public static final int cupid_alert_dialog_content_padding_top = 0x7f060003;
		public static final int cupid_alert_dialog_divider_height = 0x7f060001;
		public static final int cupid_alert_dialog_title_height = 0x7f060000;
	}
	public static final class drawable {
		public static final int common_dialog_bottom = 0x7f020021;
		public static final int common_dialog_bottom_dprs = 0x7f020022;
		public static final int common_dialog_bottom_hglt = 0x7f020023;
		public static final int common_dialog_bottom_mask = 0x7f020024;
		public static final int common_dialog_bottom_nrml = 0x7f020025;
		public static final int common_dialog_full = 0x7f020026;
		public static final int common_dialog_full_old = 0x7f020027;
		public static final int common_dialog_middle = 0x7f020028;
		public static final int common_dialog_top = 0x7f020029;
		public static final int common_divder_dark = 0x7f02002a;
		public static final int common_divder_light = 0x7f02002b;
		public static final int common_list_dprs = 0x7f02002c;
		public static final int common_list_hglt = 0x7f02002d;
		public static final int common_toast_nrml = 0x7f02002f;
		public static final int dialog_btn = 0x7f020035;
		public static final int ic_launcher = 0x7f020037;
		public static final int icon_loading = 0x7f02003f;
	}
	public static final class id {
		public static final int alertTitle = 0x7f0a0038;
		public static final int button1 = 0x7f0a0041;
		public static final int button2 = 0x7f0a003f;
		public static final int button3 = 0x7f0a0040;
		public static final int buttonPanel = 0x7f0a003e;
		public static final int contentPanel = 0x7f0a003a;
		public static final int customPanel = 0x7f0a003d;
		public static final int icon = 0x7f0a0037;
		public static final int message = 0x7f0a003c;
		public static final int parentPanel = 0x7f0a0033;
		public static final int progressOperating = 0x7f0a0042;
		public static final int progress_context_text = 0x7f0a0043;
		public static final int scrollView = 0x7f0a003b;
		public static final int titleDivider = 0x7f0a0039;
		public static final int titleDividerTop = 0x7f0a0035;
		public static final int title_template = 0x7f0a0036;
		public static final int topPanel = 0x7f0a0034;
	}
	public static final class layout {
		public static final int cupid_dialog_builder = 0x7f03000b;
		public static final int cupid_progress_dialog = 0x7f03000d;
	}
	public static final class string {
		public static final int app_name = 0x7f070000;
	}
	public static final class style {
		/** Default application theme. */
        public static final int AppBaseTheme = 0x7f080000;
        /** Application theme. */
        public static final int AppTheme = 0x7f080001;

		public static final int cupidDialog = 0x7f080002;
		/** 选项菜单 */
		public static final int Cupid_ButtonBar = 0x7f080003;
		/** 选项菜单中的按键 */
		public static final int Cupid_ButtonBarButton = 0x7f080004;
		/** 弹出对话框的样式 */
		public static final int Cupid_AlertDialog = 0x7f080005;
		/** Alert对话框中Title的样式. */
		public static final int CupidAlertDialogTitle = 0x7f080006;
		/** Alert对话框中Content的字体样式. */
		public static final int CupidAlertDialogText = 0x7f080007;
		/** Alert对话框中的分隔条的样式. */
		public static final int CupidAlertDialogDevider = 0x7f080008;
	}
}

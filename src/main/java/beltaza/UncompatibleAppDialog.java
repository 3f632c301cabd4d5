/*
 * Bottom-anchored dialog that warns about an app flagged by its buttonType and offers cancel,
 * download or alternative actions. The constructor sets up the window, inflates the layout and
 * finds the views, then binds the ApkResInfo's icon, name, version, tip text and button labels.
 * show() displays it only for a nonzero buttonType with a tip, and logs a stat key. onClick
 * dispatches first on the button id and then on buttonType: types 1, 2 and 4 have fixed actions,
 * and other types act only if isRelatedApp holds.
 */
package beltaza;

import com.qihoo360.transfer.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.FButton;
import com.qihoo.product.ApkResInfo;

@SuppressWarnings("deprecation")
public class UncompatibleAppDialog extends Dialog implements View.OnClickListener {

	private FButton leftButton;
	private FButton rightButton;
	private FButton midButton;

	private View appIconView;
	private TextView appNameView;
	private TextView appVersionView;
	private TextView hintView;
	private TextView detailView;
	private ApkResInfo appInfo;
	private Context context;
	private int gravity;

	/**
	 * True for buttonType 1, 2 or 4, or for any other nonzero type that isRelatedApp accepts; null
	 * info is never incompatible.
	 */
	public static boolean isIncompatible(ApkResInfo info) {
		return null != info && (2 == info.buttonType || 1 == info.buttonType
				|| 4 == info.buttonType || isRelatedApp(info));
	}

	public UncompatibleAppDialog(Context context, ApkResInfo info) {
		this(context, info, Gravity.BOTTOM);
	}

	public UncompatibleAppDialog(Context context, ApkResInfo info, int gravity) {
		super(context, R.style.bottom_in_dialog_theme);
		this.context = context;
		// gravity must be assigned before setupDialog, which reads it in setupWindow; bindInfo
		// needs the views that setupDialog finds.
		this.gravity = gravity;
		setupDialog();
		bindInfo(info);
	}

	private void bindInfo(ApkResInfo info) {
		// A null info leaves the views unbound and appInfo null, so show() will not display the
		// dialog.
		if (info != null) {
			appInfo = info;
			loadAppIcon();
			appNameView.setText(appInfo.appName);
			bindVersionText();
			hintView.setText(info.incompatibleTip);
			bindButtons();
		}
	}

	private void setupDialog() {
		setupWindow();
		setContentView(R.layout.app_compatible_dialog);
		// Width is set after setContentView and stretched to the full screen width reported by
		// DeviceInfo2.
		setupWidth();
		bindViews();
	}

	private void setupWindow() {
		final Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(R.style.bottom_in_dialog_style);
		setCanceledOnTouchOutside(true);
	}

	private void setupWidth() {
		int width = DeviceInfo2.getScreenWidth(getContext());
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);
	}

	private void bindViews() {
		leftButton = (FButton) findViewById(R.id.btn_left);
		midButton = (FButton) findViewById(R.id.btn_mid);
		rightButton = (FButton) findViewById(R.id.btn_right);
		appIconView = findViewById(R.id.app_icon);
		appNameView = (TextView) findViewById(R.id.app_name);
		appVersionView = (TextView) findViewById(R.id.app_version);
		hintView = (TextView) findViewById(R.id.uncompatible_tv);
		detailView = (TextView) findViewById(R.id.detail_tv);

		detailView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		midButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void loadAppIcon() {
		if (appInfo != null) {
			// Prefers largeIconUrl and falls back to iconUrl when it is empty.
			if (!TextUtils.isEmpty(appInfo.largeIconUrl)) {
				ImageLoaderHolder.loadThumbnail((ImageView) appIconView, appInfo.largeIconUrl);
			} else {
				ImageLoaderHolder.loadThumbnail((ImageView) appIconView, appInfo.iconUrl);
			}
		}
	}

	private void bindVersionText() {
		if (appInfo != null) {
			StringBuilder sb = new StringBuilder();
			// Gives versionName followed by versionCode formatted through the
			// uncompatible_version_code string, or versionCode alone when versionName is empty.
			if (!TextUtils.isEmpty(appInfo.versionName)) {
				sb.append(appInfo.versionName);
				sb.append(String.format(getContext().getString(R.string.uncompatible_version_code), appInfo.versionCode));
			} else {
				sb.append(appInfo.versionCode);
			}
			appVersionView.setText(sb.toString());
		}
	}

	/**
	 * 不同buttonType对应不同的表现形式
	 */
	private void bindButtons() {
		if (appInfo != null) {
			leftButton.setText(getContext().getString(R.string.cancel));
			switch (appInfo.buttonType) {
			case 1:
				midButton.setText(getContext().getString(R.string.uncompatible_download));
				rightButton.setText(getContext().getString(R.string.uncompatible_history_version));
				break;
			default:
				// Types other than 1 keep only the cancel label unless they are 2, 4 or related
				// apps, which get the related-app and download labels and colors.
				if (2 != appInfo.buttonType && 4 != appInfo.buttonType && !isRelatedApp(appInfo)) {
					break;
				}
				midButton.setText(getContext().getString(R.string.uncompatible_relative_app));
				midButton.setButtonColor(Color.parseColor("#1ec2b6"));
				midButton.setTextColor(Color.WHITE);
				rightButton.setText(getContext().getString(R.string.uncompatible_download));
				rightButton.setButtonColor(context.getResources().getColor(R.color.uncompatible_yellow));
				break;
			} 
		}
	}

	private static boolean isRelatedApp(ApkResInfo info) {
		// Requires a nonzero buttonType, relatedFlag 1 and a non-empty detailUrl.
		return info.buttonType != 0 && 1 == info.relatedFlag && !TextUtils.isEmpty(info.detailUrl);

	}

	private void openGuessLike() {
		Bundle bundle = new Bundle();
		String recommendUrl = UrlBuilder.buildRecommendUrl();
		// Asks for 20 recommendations for this package, e.g. recommendUrl followed by
		// "pname=com.example&num=20"; the event key is the activity class name.
		String aiQuery = "pname=" + appInfo.packageName + "&num=" + String.valueOf(20);
		String guessPageUrl = recommendUrl + aiQuery;
		bundle.putString("pkg_name", appInfo.packageName);
		bundle.putString("url", guessPageUrl);
		bundle.putBoolean("single", true);
		EventBusHolder.post("com.qihoo.appstore.appinfopage.GuessLikeActivity", bundle);
	}

	private void openPage(String url) {
		Bundle data = new Bundle();
		// Posted sticky with an empty bundle, keyed by the page URL itself.
		EventBusHolder.postSticky(url, data);
	}

	@Override
	public void show() {
		// Otherwise show() does nothing: no window and no stat event.
		if (appInfo != null && appInfo.buttonType != 0 && !TextUtils.isEmpty(appInfo.incompatibleTip)) {
			super.show();
			String statKey = getStatKey(appInfo);
			StatHelper.logEventRefer("dlg_pop", "", "", statKey);
		}
	}

	private String getStatKey(ApkResInfo info) {
		String statKey;
		switch (info.buttonType) {
		case 1:
			statKey = "safetestup ";
			break;
		case 2:
			statKey = "safeadtype ";
			break;
		case 4:
			statKey = "safedefraudtype ";
			break;
		default:
			// Unlisted types get a key built from the number, e.g. type 3 gives "safecommon_3".
			statKey = "safecommon_" + info.buttonType;
			break;
		}
		return statKey;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_left) {
			cancel();
		} else if (vid == R.id.btn_mid) {
			switch (appInfo.buttonType) {
			case 1:
				// buttonType is cleared before DownloadClickHandler runs, so the handler receives
				// the info as type 0; the dialog then closes.
				appInfo.buttonType = 0;
				new DownloadClickHandler(context, appInfo, "safetestup ", 0,
						StatHelper.getStatVersion()).onClick(v);
				StatHelper.logEventAction("safetestup", "safetestsetup ");
				dismiss();
				break;
			case 2: // 广告
				// Types 2 and 4 open recommendations and leave the dialog open.
				openGuessLike();
				StatHelper.logEventAction("safeadtype", "safeadlike");
				break;
			case 4: // 诈骗
				openGuessLike();
				StatHelper.logEventAction("safedefraudtype", "safeadlike");
				break;
			default:
				if(isRelatedApp(appInfo)) {
					openGuessLike();
					StatHelper.logEventAction("safecommon_" + appInfo.buttonType, "safeadlike");
				}
				break;
			}
		} else if (vid == R.id.btn_right) {
			switch (appInfo.buttonType) { // 取按钮类型
			case 1:
				// Type 1's right button opens the history version page for this appId and
				// versionCode without dismissing the dialog.
				AppHistoryLauncher.openHistoryVersion(context, appInfo, UrlBuilder.buildAppHistoryUrl(appInfo.appId, appInfo.versionCode));
				StatHelper.logEventAction("safetestup", "safetestver ");
				break;
			case 2: // 广告
				appInfo.buttonType = 0;
				new DownloadClickHandler(context, appInfo, "safeadtype ", 0, StatHelper.getStatVersion())
						.onClick(v);
				StatHelper.logEventAction("safeadtype", "safeadsetup");
				dismiss();
				break;
			case 4: // 诈骗
				appInfo.buttonType = 0;
				new DownloadClickHandler(context, appInfo, "safedefraudtype ", 0, StatHelper.getStatVersion())
						.onClick(v);
				StatHelper.logEventAction("safedefraudtype", "safedefraudsetup");
				dismiss();
				break;
			default:
				if (isRelatedApp(appInfo)) {
					// The stat is logged before buttonType is cleared, so it carries the original
					// type; the handler's tag is built afterwards and reads "safecommon_0".
					StatHelper.logEventAction("safecommon_" + appInfo.buttonType, "safecommon_" + appInfo.buttonType);
					appInfo.buttonType = 0;
					new DownloadClickHandler(context, appInfo, ("safecommon_" + appInfo.buttonType), 0,
							StatHelper.getStatVersion()).onClick(v);
					dismiss();
				}
				break;
			}
		} else if (vid == R.id.detail_tv) {
			// Detail link targets depend on the type; related apps use their own detailUrl.
			switch (appInfo.buttonType) {
			case 1:
				openPage(UrlBuilder.buildTestResultUrl(appInfo.appId));
				break;
			case 2:
				openPage(UrlBuilder.buildSafeDetailUrl(appInfo.appId));
				break;
			case 4:
				openPage(UrlBuilder.buildDefraudDetailUrl());
				break;
			default:
				if (isRelatedApp(appInfo)) {
					openPage(appInfo.detailUrl);
				}
				break;
			}
		}
	}
}

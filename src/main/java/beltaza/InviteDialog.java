/*
 * Builds a centered, dimmed dialog from a fixed layout. The Builder stores title, message, button
 * texts, listeners and an optional custom view. create() inflates the layout, fills the title,
 * shows each button only when its text is set, and wires each click to the stored listener with
 * the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. A custom view replaces everything in the
 * content area; otherwise the message text is set. The window then gets wrap-content size, center
 * gravity, slight transparency, a dim behind it and the common dialog animation style.
 */
package beltaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.transfer.R;

public class InviteDialog extends Dialog {
	public InviteDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveText, negativeText;
		private OnClickListener positiveListener, negativeListener;
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View customView) {
			this.customView = customView;
			return this;
		}

		public InviteDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final InviteDialog dialog = new InviteDialog(context, R.style.Dialog);
			// Touching outside the dialog cancels it.
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(R.layout.activity_transfer_invite,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.title)).setText(title);

			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				// A button with text but no listener is shown but does nothing when tapped;
				// nothing here dismisses the dialog on a click.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// If no positive button text, hide the button
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// If no negative button text, hide the button
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// The layout's own content children are cleared so only the custom view remains; the
			// message is set only when no custom view was given.
			if (customView != null) {
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(customView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (message != null)
				((TextView) layout.findViewById(R.id.message)).setText(message);
			dialog.setContentView(layout);
			
			Window dialogWindow = dialog.getWindow();
			WindowManager m = (WindowManager) AppContext.getInstance()
					.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = m.getDefaultDisplay().getWidth();
			int screenHeight = m.getDefaultDisplay().getHeight();

			int dippadding = 20;
			int wpadding = dipToPx(context, dippadding);
			int width = screenWidth - wpadding;
			WindowManager.LayoutParams p = dialogWindow.getAttributes();

			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p2.setMargins(dippadding, 0, dippadding, 0);
			if (customView != null) {
				customView.setLayoutParams(p2);
			}

			p.width = WindowManager.LayoutParams.WRAP_CONTENT;
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setGravity(Gravity.CENTER);
			// Alpha 0.99 makes the dialog window barely translucent, and dimAmount 0.3 takes
			// effect through FLAG_DIM_BEHIND below.
			p.alpha = 0.99f;
			p.dimAmount = 0.3f;
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWindow.setWindowAnimations(R.style.common_dialog_anim_style);
			return dialog;
		}
		
		/**
		 * Converts dp to pixels with rounding; at density 2.0, 20dp gives 20 × 2.0 + 0.5 = 40.5,
		 * truncated to 40.
		 */
		public int dipToPx(Context context, float dpValue) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

	}

}

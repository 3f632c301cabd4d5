/*
 * Binds nine category rows once the first layout has run, then lets callers drive each row through
 * a scan: a spinning icon, a count, a finished icon and a slide-out. The constructor registers a
 * one-shot global layout listener. That listener sets each row's title and hint, keeps its count
 * view in a field and sets loaded last. Callers should check isLoaded() before any other public
 * method, since those methods read the row fields without null checks. Counts are stored only as
 * the text of the count views, and getCount parses that text back. hideItem calls showCleanEnd
 * itself, so a row can be hidden straight from the scanning state.
 */
package com.qihoo360.transfer.sdk.module.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.transfer.R;

/**
 * Shows a fixed list of nine erase categories, one child row each. Each row has a count, an icon
 * that spins while scanning, and an exit animation when hidden. Rows are looked up from the
 * inflated layout by id.
 */
public class EraseListView extends LinearLayout {

	/**
	 * Kept for loading animation resources in startScanAnimation and hideItem.
	 */
	private Context context;
	/**
	 * Row containers found by id. Each holds an iconview and category, hint and count text views
	 * that share the same inner ids across rows.
	 */
	private LinearLayout appItem;
	private LinearLayout smsItem;
	private LinearLayout contactItem;
	private LinearLayout calllogItem;
	private LinearLayout imageItem;
	private LinearLayout videoItem;
	private LinearLayout audioItem;
	private LinearLayout documentItem;
	private LinearLayout otherItem;
	/**
	 * Count views cached at bind time so setCount and getCount skip the lookup. Their text is the
	 * only place a count is held.
	 */
	private TextView appCountView;
	private TextView smsCountView;
	private TextView contactCountView;
	private TextView calllogCountView;
	private TextView imageCountView;
	private TextView videoCountView;
	private TextView audioCountView;
	private TextView documentCountView;
	private TextView otherCountView;
	/**
	 * Set once the row views are bound. Until then every row field is null, and the public methods
	 * below throw NullPointerException.
	 */
	private boolean loaded = false;

	/**
	 * Each constant maps to one row through the switch in each of the five public methods. A new
	 * constant needs a case in all five, or the default branch ignores it.
	 */
	public static enum EraseItemCategory {
		App,
		Sms,
		Contact,
		Calllog,
		Image,
		Video,
		Audio,
		Document,
		Other;
	}
	
	/**
	 * Only the inflation constructor exists. The rows are looked up among this view's children, so
	 * they cannot be bound here and binding is deferred to the first layout.
	 */
	public EraseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bindItemViews();
	}

	/**
	 * Becomes true after the first global layout has bound every row, and stays true after that.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	private void bindItemViews() {
		// Binding waits for the first global layout, when the inflated children can be found by
		// id. The listener removes itself, so binding happens only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Resources are fetched once and used for all eighteen title and hint strings
				// below.
				Resources res = getResources();
				// Every row uses the same inner ids, so those lookups are scoped to the row rather
				// than to this view.
				appItem 	= (LinearLayout)findViewById(R.id.app_item);
				((TextView)appItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_app_item_title));
				((TextView)appItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_app_item_hint));
				// Title and hint are written once and not kept. Only the count view reference is
				// stored.
				appCountView = (TextView)appItem.findViewById(R.id.erase_list_item_count_textview);
				
				// The same three lookups repeat for each row. Only the row id and the two string
				// ids differ.
				smsItem 	= (LinearLayout)findViewById(R.id.sms_item);
				((TextView)smsItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_sms_item_title));
				((TextView)smsItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_sms_item_hint));
				smsCountView = (TextView)smsItem.findViewById(R.id.erase_list_item_count_textview);
				
				contactItem = (LinearLayout)findViewById(R.id.contact_item);
				((TextView)contactItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_contact_item_title));
				((TextView)contactItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_contact_item_hint));
				contactCountView = (TextView)contactItem.findViewById(R.id.erase_list_item_count_textview);
				
				calllogItem = (LinearLayout)findViewById(R.id.calllog_item);
				((TextView)calllogItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_calllog_item_title));
				((TextView)calllogItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_calllog_item_hint));
				calllogCountView = (TextView)calllogItem.findViewById(R.id.erase_list_item_count_textview);
				
				imageItem 	= (LinearLayout)findViewById(R.id.image_item);
				((TextView)imageItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_image_item_title));
				((TextView)imageItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_image_item_hint));
				imageCountView = (TextView)imageItem.findViewById(R.id.erase_list_item_count_textview);
				
				videoItem 	= (LinearLayout)findViewById(R.id.video_item);
				((TextView)videoItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_video_item_title));
				((TextView)videoItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_video_item_hint));
				videoCountView = (TextView)videoItem.findViewById(R.id.erase_list_item_count_textview);
				
				audioItem 	= (LinearLayout)findViewById(R.id.audio_item);
				((TextView)audioItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_audio_item_title));
				((TextView)audioItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_audio_item_hint));
				audioCountView = (TextView)audioItem.findViewById(R.id.erase_list_item_count_textview);
				
				documentItem 	= (LinearLayout)findViewById(R.id.document_item);
				((TextView)documentItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_document_item_title));
				((TextView)documentItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_document_item_hint));
				documentCountView = (TextView)documentItem.findViewById(R.id.erase_list_item_count_textview);
				
				// Last row. If any row id lookup above returns null, the call on it throws before
				// loaded is set.
				otherItem = (LinearLayout)findViewById(R.id.other_item);
				((TextView)otherItem.findViewById(R.id.erase_list_item_category_textview)).setText(res.getString(R.string.erase_other_item_title));
				((TextView)otherItem.findViewById(R.id.erase_list_item_hint_textview)).setText(res.getString(R.string.erase_other_item_hint));
				otherCountView = (TextView)otherItem.findViewById(R.id.erase_list_item_count_textview);
				
				// The listener is removed before loaded is set. Later layouts do not rebind the
				// rows or reset their titles.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Because this is set after all nine rows, a true value means every row and count
				// field is non-null.
				loaded = true;
			}
		});
	}

	/**
	 * Call only when isLoaded() is true. The count is shown in plain decimal form, e.g. 1200 as
	 * "1200".
	 */
	public void setCount(EraseItemCategory category, long count) {
		// Each case writes only its own row. Other rows keep their text.
		switch (category) {
		case App:
			appCountView.setText(String.valueOf(count));
			break;
		case Sms:
			smsCountView.setText(String.valueOf(count));
			break;
		case Contact:
			contactCountView.setText(String.valueOf(count));
			break;
		case Calllog:
			calllogCountView.setText(String.valueOf(count));
			break;
		case Image:
			imageCountView.setText(String.valueOf(count));
			break;
		case Video:
			videoCountView.setText(String.valueOf(count));
			break;
		case Audio:
			audioCountView.setText(String.valueOf(count));
			break;
		case Document:
			documentCountView.setText(String.valueOf(count));
			break;
		case Other:
			otherCountView.setText(String.valueOf(count));
			break;
		// Unreachable for the nine listed constants. A null category throws from the switch
		// itself.
		default:
			break;
		}
	}
	
	/**
	 * Reads back the text that setCount wrote. Text that does not parse as a long yields 0.
	 */
	public long getCount(EraseItemCategory category) {
		// Stays 0 when parsing fails. For example, an unset view returns "" and "1,200" has a
		// comma, so both cases give 0.
		long count = 0;
		// Only NumberFormatException is caught. A null category or an unbound row still throws
		// NullPointerException out of this method.
		try{
			switch (category) {
			case App:
				// Round trip: setCount(App, 1200) wrote "1200", so this parses back to 1200.
				count = Long.parseLong(appCountView.getText().toString());
				break;
			case Sms:
				count = Long.parseLong(smsCountView.getText().toString());
				break;
			case Contact:
				count = Long.parseLong(contactCountView.getText().toString());
				break;
			case Calllog:
				count = Long.parseLong(calllogCountView.getText().toString());
				break;
			case Image:
				count = Long.parseLong(imageCountView.getText().toString());
				break;
			case Video:
				count = Long.parseLong(videoCountView.getText().toString());
				break;
			case Audio:
				count = Long.parseLong(audioCountView.getText().toString());
				break;
			case Document:
				count = Long.parseLong(documentCountView.getText().toString());
				break;
			case Other:
				count = Long.parseLong(otherCountView.getText().toString());
				break;
			default:
				break;
			}
		}catch(NumberFormatException ex){
		}
		// Counts come only from the text shown, so text set on a count view outside setCount is
		// read here as well.
		return count;
	}
	
	public void startScanAnimation(EraseItemCategory category) {
		// A new animation is created on each call, so every row gets its own instance. The 1500 ms
		// set here overrides the duration in the resource.
		Animation animation= AnimationUtils.loadAnimation(context, R.anim.infinite_rotate);
		animation.setDuration(1500);
		// The same animation object is not shared between rows, because each call loads a fresh
		// one.
		switch (category) {
		// The icon is swapped before animating, so the scanning image is the one that rotates.
		case App:
			((ImageView)appItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			// The spin runs on the iconview until showCleanEnd calls clearAnimation on it.
			appItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Sms:
			((ImageView)smsItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			// Same steps as the App case for the SMS row. The remaining cases differ only in the
			// row.
			smsItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Contact:
			((ImageView)contactItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			contactItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Calllog:
			((ImageView)calllogItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			calllogItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Image:
			((ImageView)imageItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			imageItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Video:
			((ImageView)videoItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			videoItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Audio:
			((ImageView)audioItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			audioItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Document:
			((ImageView)documentItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			documentItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		case Other:
			((ImageView)otherItem.findViewById(R.id.iconview)).setImageResource(R.drawable.docleaning);
			otherItem.findViewById(R.id.iconview).startAnimation(animation);
			break;
		default:
			// Unreachable for the nine constants. A null category throws at the switch.
			break;
		}
	}
	
	/**
	 * Stops the row's spin and shows the finished icon. On a row that never spun, this only swaps
	 * the icon.
	 */
	public void showCleanEnd(EraseItemCategory category) {
		// Safe to call more than once. It clears whatever animation the icon holds and sets the
		// finished image again.
		switch (category) {
		case App:
			// The animation is cleared before the image swap, so the finished icon does not show
			// while still rotating.
			appItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)appItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Sms:
			smsItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)smsItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Contact:
			contactItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)contactItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Calllog:
			calllogItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)calllogItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Image:
			imageItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)imageItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Video:
			videoItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)videoItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Audio:
			audioItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)audioItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Document:
			documentItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)documentItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		case Other:
			otherItem.findViewById(R.id.iconview).clearAnimation();
			((ImageView)otherItem.findViewById(R.id.iconview)).setImageResource(R.drawable.cleanend);
			break;
		default:
			// Unreachable for the nine constants. A null category throws at the switch.
			break;
		}
	}
	
	/**
	 * Marks the row finished, then slides it out. Rows that are already GONE or INVISIBLE are not
	 * animated.
	 */
	public void hideItem(EraseItemCategory category) {
		// Runs first for every category, even one whose row is not VISIBLE, so a hidden row still
		// gets its icon reset to finished.
		showCleanEnd(category);
		switch (category) {
		case App:
			// Rows already GONE or INVISIBLE skip the slide. They keep their current visibility
			// and are not set to GONE.
			if (appItem.getVisibility() == View.VISIBLE) {
				// The row stays VISIBLE while the exit runs, so a second call in that window loads
				// and starts the exit again.
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				// Only onAnimationEnd acts. The start and repeat callbacks are empty.
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						// The row becomes GONE only at the end, so the remaining rows close the
						// gap after the slide rather than before it.
						appItem.setVisibility(View.GONE);
					}
				});
				// The animation runs on the whole row container, not on the icon, so the title,
				// hint and count slide out too.
				appItem.startAnimation(animation);
			}
			break;
		case Sms:
			// Same exit sequence as App for the SMS row.
			if (smsItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						// Same as the App case: GONE is set only once the slide has finished.
						smsItem.setVisibility(View.GONE);
					}
				});
				smsItem.startAnimation(animation);
			}
			break;
		case Contact:
			// Same exit sequence for the contact row.
			if (contactItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						contactItem.setVisibility(View.GONE);
					}
				});
				contactItem.startAnimation(animation);
			}
			break;
		case Calllog:
			// Same exit sequence for the call log row.
			if (calllogItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						calllogItem.setVisibility(View.GONE);
					}
				});
				calllogItem.startAnimation(animation);
			}
			break;
		case Image:
			// Same exit sequence for the image row.
			if (imageItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						imageItem.setVisibility(View.GONE);
					}
				});
				imageItem.startAnimation(animation);
			}
			break;
		case Video:
			// Same exit sequence for the video row.
			if (videoItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						videoItem.setVisibility(View.GONE);
					}
				});
				videoItem.startAnimation(animation);
			}
			break;
		case Audio:
			// Same exit sequence for the audio row.
			if (audioItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						audioItem.setVisibility(View.GONE);
					}
				});
				audioItem.startAnimation(animation);
			}
			break;
		case Document:
			// Same exit sequence for the document row.
			if (documentItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						documentItem.setVisibility(View.GONE);
					}
				});
				documentItem.startAnimation(animation);
			}
			break;
		case Other:
			// Same exit sequence for the last row.
			if (otherItem.getVisibility() == View.VISIBLE) {
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.top_exit_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						// After this the row takes no space. A later hideItem for it skips the
						// slide because the row is no longer VISIBLE.
						otherItem.setVisibility(View.GONE);
					}
				});
				// Starting a new animation on the row replaces any slide still running on it. The
				// replaced animation's end callback may still run and set the row GONE.
				otherItem.startAnimation(animation);
			}
			break;
		default:
			// Unreachable for the nine constants. A null category throws earlier, in showCleanEnd.
			break;
		}
	}
}

/*
 * Hosts a dialog supplied by an IDialogActivityHost and lives only as long as that dialog. start
 * packs the host into the launch Intent under HOST_KEY. onCreate unpacks the host, asks it for a
 * dialog and shows it, and finishes when the dialog is dismissed or when there is no host or no
 * dialog. onDestroy dismisses any dialog still open, and Back sends event 1 to the host.
 */
package com.qihoo.modulation.download.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.qihoo360.i.Factory;
import com.qihoo360.i.a.LoaderFragmentActivity;

import beltaza.AppContext;

public class BaseDialogActivity extends LoaderFragmentActivity
{	
	public static String HOST_KEY="baseDialogActivityHostKey";
	
	/**
	 * Subclasses must be Parcelable to travel in the Intent; createDialog may return null to close
	 * the activity, and onHostEvent does nothing unless overridden.
	 */
	public static abstract class IDialogActivityHost implements Parcelable
	{
		public abstract Dialog createDialog(BaseDialogActivity activity);
		
		public void onHostEvent(int eventID)
		{
			
		}
	}
	
	public static void start(IDialogActivityHost host)
	{
		Intent intent = new Intent();
		// NEW_TASK lets the launch come from outside an activity task, and EXCLUDE_FROM_RECENTS
		// keeps this dialog screen out of the recent-tasks list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(HOST_KEY,host);
		
		Factory.startActivity(AppContext.getContext(), intent, "com.qihoo360.mobilesafe.news","com.qihoo360.chargescreen.plugin.fragment.base.BaseDialogActivity",Integer.MIN_VALUE);
	}
	
	protected Dialog dialog = null;
	protected IDialogActivityHost host = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The window starts with no animation and fullscreen; a host can undo the flags with
		// clearWindowFlags inside createDialog.
		getWindow().setWindowAnimations(0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			// Setting this activity's class loader lets getParcelable find the concrete host class
			// when it unparcels the extra.
			bundle.setClassLoader(this.getClass().getClassLoader());
			host = bundle.getParcelable(HOST_KEY);
			if(host==null)
			{
				finish();
			}
			else
			{			
				dialog = host.createDialog(this);
				if (dialog != null)
				{
					// Dismissing the dialog finishes the activity, so the two share one lifetime.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							BaseDialogActivity.this.finish();
						}
					});
					if(!dialog.isShowing())
					{
						dialog.show();
					}
				}
				else
				{
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the dialog window from outliving its activity.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(host!=null)
		{
			// Event ID 1 marks a Back press; it is sent after the default handling has run.
			host.onHostEvent(1);
		}
	}
	
	public static void clearWindowFlags(Activity activity)
	{
		if (activity != null)
		{		
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Fullscreen is cleared through the window attributes, and LAYOUT_NO_LIMITS is then
			// cleared separately.
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(lp);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);				
		}
	}
}

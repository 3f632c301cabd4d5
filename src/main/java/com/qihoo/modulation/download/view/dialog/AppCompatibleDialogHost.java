/*
 * Parcelable host that carries one ApkResInfo into BaseDialogActivity and, once that activity
 * exists, builds an UncompatibleAppDialog from it. writeToParcel stores the info, and CREATOR
 * rebuilds the host through the Parcel constructor, so the host can travel as an Intent extra.
 */
package com.qihoo.modulation.download.view.dialog;

import android.app.Dialog;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.product.ApkResInfo;

import beltaza.UncompatibleAppDialog;

public class AppCompatibleDialogHost extends BaseDialogActivity.IDialogActivityHost
{
	private ApkResInfo resInfo;
	
	public AppCompatibleDialogHost(ApkResInfo resInfo)
	{
		this.resInfo = resInfo;
	}
	
	@Override
	public Dialog createDialog(BaseDialogActivity activity)
	{
		UncompatibleAppDialog dialog = null;
		// With no activity or no info it returns null, which makes BaseDialogActivity finish
		// without showing anything.
		if(activity!=null&&resInfo!=null)
		{
			// Undoes the fullscreen flag that BaseDialogActivity.onCreate set, and also drops
			// LAYOUT_NO_LIMITS, before the dialog is built.
			BaseDialogActivity.clearWindowFlags(activity);
			dialog = new UncompatibleAppDialog(activity, resInfo);
		}
		return dialog;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(resInfo, flags);
	}
	
	//生成parcelable对象
		public static final Creator<AppCompatibleDialogHost> CREATOR = new Creator<AppCompatibleDialogHost>(){
		      public AppCompatibleDialogHost[] newArray(int size){
		          return new AppCompatibleDialogHost[size];
		      }

		      public AppCompatibleDialogHost createFromParcel(Parcel data){
		    	  return new AppCompatibleDialogHost(data);
		      }
		  };

		// 由CREATOR调用的parcel构造方法
         public AppCompatibleDialogHost(Parcel data){
        	 // This read must mirror the single writeParcelable in writeToParcel, and it uses
        	 // ApkResInfo's own class loader.
        	 resInfo = (ApkResInfo)data.readParcelable(ApkResInfo.class.getClassLoader());
         }


}

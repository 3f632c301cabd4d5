/*
 * Lists saved contact-restore history entries and lets the user restore one or clear them all.
 * onCreate loads the entries from RecoverStore and splits each into a name and a trailing
 * 19-character timestamp for its row. Tapping a row builds a key from the row's title and size
 * text and looks for a file with that name in the export dir's temp folder. If the file is
 * missing, the history entry and its row are dropped; otherwise a confirmation dialog opens
 * RestoreContactProcessActivity with the key. The nav bar's right button clears both the list and
 * the stored history after confirmation.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.XUIMoreRestoryContactItem;
import com.qihoo360.transfer.sdk.module.ui.view.XUIMoreRestoryContactListView;
import com.qihoo360.transfer.sdk.module.ui.view.XUINavigationBar;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.List;

import beltaza.RecoverStore;
import beltaza.StorageManager2;

@SuppressLint("NewApi")
public class RestoreHistoryContactActivity extends LoaderFragmentActivity {

    /**
     * Shared with the delete-all dialog, which hides the right button after clearing.
     */
    private XUINavigationBar               navBar            = null;
    /**
     * Holds one row per history entry and is read by both click listeners to rebuild row keys.
     */
    private XUIMoreRestoryContactListView contactListView   = null;
    /**
     * Replaced on every showRestoreDialog call, so it holds only the latest restore dialog.
     */
    private QKAlertDialog restoreDialog;
    private TextView emptyView = null;
    /**
     * Used only for its length (19 characters) to split a history entry into a name and a trailing
     * timestamp.
     */
    final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    /**
     * true sets LIGHT_STATUS_BAR and false clears it. This only applies on API 23+ and leaves the
     * other visibility bits as they are.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setLightStatusBar(boolean darkStatusBar) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip this and
        // keep their status bar icon color.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView  = this.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (darkStatusBar) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_receive_history_restory_contact);
        setStatusBarTransparent();
        // Must come after setStatusBarTransparent, whose setSystemUiVisibility call on 5.0+ would
        // otherwise wipe the light-status flag.
        setLightStatusBar(true);
        navBar = (XUINavigationBar) findViewById(R.id.xuinb_receive_soft);
        navBar.setTitle(getResources().getString(R.string.more_contact_history));
        // Only a first setting; both buttons are reset before the history loop once entries are
        // known.
        navBar.setLeftRightVisible(true, true);
        navBar.setLeftBtnBackgroundResource(R.drawable.nav_back_icon);
        navBar.setListener(new XUINavigationBar.NavigationBarListener() {

            @Override
            public void onRightClick() {
                // Delete-all only proceeds when the list has rows.
                if(contactListView.getItemCount()>0) {
                    showDeleteAllDialog();
                }

            }

            @Override
            public void onLeftClick() {
                finish();

            }
        });

        contactListView = (XUIMoreRestoryContactListView) findViewById(R.id.lv_receive_soft);
        contactListView.bindAdapter();
        contactListView.setListener(new XUIMoreRestoryContactListView.OnContactClickListener() {

            @Override
            public void onItemClick(XUIMoreRestoryContactItem item) {

                  // The key is the title text plus the size text. It names the temp file, the
                  // history entry and the list row.
                  String uid = item.titleView.getText().toString() + item.sizeView.getText().toString();
                // If the temp file is missing, the history entry and the first row with the same
                // key are removed, and no dialog is shown.
                if(!hasTempFile(uid)) {
                    // The stored entry is removed first, so even when no row matches, the key no
                    // longer appears in history on the next load.
                    RecoverStore.removeHistory(uid, RestoreHistoryContactActivity.this);
                    Toast.makeText(getApplicationContext(),"文件异常！",Toast.LENGTH_LONG).show();
                    // The loop returns right after removeItem, so the index shift caused by
                    // removing a row never affects a later iteration.
                    for(int i =0 ;i<contactListView.getItemCount();i++){
                        XUIMoreRestoryContactItem item2 = contactListView.getItemAt(i);
                        String uid2 = item2.titleView.getText().toString() + item2.sizeView.getText().toString();
                        if(uid.equals(uid2)){
                            contactListView.removeItem(i);
                            return;
                        }
                    }

                }else{
                    // The title text is passed separately because it becomes the account name
                    // shown in the dialog message.
                    showRestoreDialog(uid,item.titleView.getText().toString());
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.ll_receive_contact_none);
        // Emptied before loading so the list holds exactly the entries returned by loadHistory.
        contactListView.clearItems();
        List<String> historyList = RecoverStore.getInstance().loadHistory(RestoreHistoryContactActivity.this);
        // The right button is hidden unless the loop runs at least once, meaning there is at least
        // one history entry.
        navBar.setLeftRightVisible(true, false);
        for (int i = 0; i < historyList.size(); i++) {
            // These run on every pass, but they only need to run once to reveal the right button
            // with the delete-all label.
            navBar.setLeftRightVisible(true, true);
            navBar.setRightTitle(getResources().getString(R.string.history_delete_all));
            String file = historyList.get(i);
            // Size is always empty here, so item keys come from the title alone.
            String sizeStr = "";
            // The full entry string is passed as the last argument, alongside the split name and
            // time.
            contactListView.addItem(getFileName(file),getFileTime(file),sizeStr,file);
        }

        contactListView.setBackgroundColor(Color.rgb(239,239,240));
        // The empty text and image depend on the list loaded here. Later row removals and
        // delete-all do not change their visibility.
        emptyView.setVisibility(historyList.size()>0?View.GONE:View.VISIBLE);
        ImageView nodataView = (ImageView) findViewById(R.id.no_data_img);
        nodataView.setVisibility(historyList.size()>0?View.GONE:View.VISIBLE);

    }
    /**
     * On 5.0+ the visibility flags are replaced rather than combined, which is why
     * setLightStatusBar has to run after this. On 4.4 the translucent-status window flag gives the
     * see-through bar instead.
     */
    private void setStatusBarTransparent() {
        // 如果是Android5.0及以上，设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Alpha zero makes the status bar fully transparent over the layout drawn beneath it.
            window.setStatusBarColor(0x00000000);
        }
        // 如果是4.4及以上，则设置透明状态栏
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            decorView.setOnSystemUiVisibilityChangeListener(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
 /**
  * Requires at least 19 characters, otherwise substring throws. For a 25-character entry, this
  * returns the last 19 characters, and getFileName returns the first 6.
  */
 private String getFileTime(String str){
     return str.substring(str.length() - DATE_FORMAT.length(),str.length());
 }
    private String getFileName(String str){
        // Has the same 19-character minimum as getFileTime. An entry of exactly 19 characters
        // gives an empty name, and a shorter one makes the end index negative, so substring
        // throws.
        return str.substring(0,str.length() - DATE_FORMAT.length());
    }
    /**
     * The confirmation guards an action that cannot be undone. Only the OK button clears anything,
     * and cancel does nothing.
     */
    private void showDeleteAllDialog(){
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.restore_delete_all_item));
        builder.setMessage(getString(R.string.history_file_remove_dialog_text));
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // The list, the history and the right button are cleared together.
                        RestoreHistoryContactActivity.this.navBar.setLeftRightVisible(true, false);
                        RestoreHistoryContactActivity.this.contactListView.clearItems();
                        RecoverStore.clearHistory(RestoreHistoryContactActivity.this);
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        QKAlertDialog dialog = builder.create();
        // A touch outside leaves the dialog open. Back dismisses it through the empty cancel
        // listener without deleting anything.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * fileName is the row key used for the temp file lookup. accountName is the row title, placed
     * before the fixed dialog text.
     */
    private void showRestoreDialog(final String fileName,final String accountName){

        // The title is concatenated directly to the resource string, so any spacing between them
        // must come from the resource itself.
        String dialogMessage = accountName+getString(R.string.history_restore_dialog_content);
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(R.string.history_restore_dialog_tips);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent =new Intent();
                // The key is passed as "fileName". This activity stays open underneath.
                intent.putExtra("fileName",fileName);
                intent.setClass(RestoreHistoryContactActivity.this,RestoreContactProcessActivity.class);
                startActivity(intent);

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        restoreDialog = builder.create();
        // As with delete-all, only an explicit button or Back closes this dialog, and only OK
        // starts a restore.
        restoreDialog.setCanceledOnTouchOutside(false);
        restoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {


            }
        });
        restoreDialog.show();
    }

    /**
     * Looks for the key under the export dir's "histroyListTemp" folder.
     */
    public boolean hasTempFile(String fileName){
      // The key is used as the file name as it is, with no extension, so a title containing a path
      // separator would point into a subfolder of the temp folder.
      return new File(StorageManager2.getExportDir(),"histroyListTemp"+File.separator+fileName).exists();

    }


}

/*
 * Hosts one file list fragment (gallery, video, audio, apps or books), chosen from the int extra
 * "Category", for picking items to transfer. The top-right text switches the fragment's selection
 * mode. onListSelectChange takes a selection state and updates that text and the bottom button
 * count. Every exit (back key, nav arrow, bottom button) goes through handleBack, which first
 * steps out of the gallery's album view. It then has the fragment save its selection and finishes
 * with RESULT_OK.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.AbsFileListFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.AppFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.AudioFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.BookFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.GalleryFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.fragment.VideoFragment;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;

import java.util.List;

import beltaza.AppInfo2;
import beltaza.AppLogger;
import android.support.v4.app.FragmentTransaction;
import beltaza.ImageCache;
import beltaza.SelectableItem;

@SuppressLint("NewApi")
public class FileBrowserActivity extends LoaderFragmentActivity implements View.OnClickListener {

    private TopNavigationT1Bar navBar;

    private View bottomBar;

    /**
     * Records which list is shown; handleBack and onListSelectChange branch on it.
     */
    private Category category = Category.IMAGE;

    /**
     * True while the last reported selected count is above zero.
     */
    private boolean hasSelection = false;

    /**
     * Begun once in onCreate and committed by whichever show method runs.
     */
    private FragmentTransaction fragmentTransaction;

    private AbsFileListFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageCache.init(this);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.media_browser_layout);
        findViewById(R.id.select_btn).setOnClickListener(this);
        navBar = (TopNavigationT1Bar) findViewById(R.id.xuinb);
        navBar.getLeftView().setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        navBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        navBar.getTitleView().setText(getResources().getString(R.string.select_setting));
        navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        navBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when no fragment exists, which is the case for categories without a
                // list.
                if (currentFragment == null) {
                    return;
                }
                if (currentFragment.isSelectionMode()) {
                    currentFragment.exitSelectionMode();
                    navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
                } else {
                    currentFragment.enterSelectionMode();
                    navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
                }
            }
        });
        bottomBar = findViewById(R.id.bottom_bar);

        // A FragmentTransaction can be committed only once, so onCreate lets exactly one show
        // method use it.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // fade transition
        fragmentTransaction.setTransition(4099);
        // A missing extra defaults to 5, which categoryFromCode maps to AUDIO.
        category = categoryFromCode(getIntent().getIntExtra("Category", 5));
        // Only five categories have a list. CONTACT, SMS, CALLLOG, OTHER and UNKNOWN keep the
        // select_setting title and attach no fragment.
        switch (category) {

            case IMAGE:
                navBar.getTitleView().setText(getResources().getString(R.string.select_image));
                showGallery();
                break;
            case APK:
                navBar.getTitleView().setText(getResources().getString(R.string.select_app));
                showApps();
                break;
            case VIDEO:
                navBar.getTitleView().setText(getResources().getString(R.string.select_video));
                showVideo();
                break;
            case DOCUMENT:
                navBar.getTitleView().setText(getResources().getString(R.string.select_ebook));
                showBooks();
                break;
            case AUDIO:
                navBar.getTitleView().setText(getResources().getString(R.string.select_music));
                showAudio();
                break;
        }
    }

    /**
     * Codes 0 to 9 each map to one Category. Any other code, such as -1 or 42, falls back to
     * IMAGE.
     */
    public static Category categoryFromCode(int code) {
        switch (code) {
            case 0:
                return Category.CONTACT;
            case 1:
                return Category.SMS;
            case 2:
                return Category.CALLLOG;
            case 3:
                return Category.DOCUMENT;
            case 4:
                return Category.IMAGE;
            case 5:
                return Category.AUDIO;
            case 6:
                return Category.VIDEO;
            case 7:
                return Category.APK;
            case 8:
                return Category.OTHER;
            case 9:
                return Category.UNKNOWN;
            default:
                return Category.IMAGE;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Each show method reuses currentFragment if one exists, otherwise creates its own fragment
     * type. It then places the fragment in R.id.frame, records the category and commits the
     * transaction begun in onCreate.
     */
    private void showGallery() {
        if (currentFragment == null) {
            currentFragment = new GalleryFragment();
        }

        fragmentTransaction.replace(R.id.frame, currentFragment);
        category = MimeType.Category.IMAGE;
        fragmentTransaction.commit();
    }

    private void showVideo() {
        if (currentFragment == null) {
            currentFragment = new VideoFragment();
        }
        fragmentTransaction.replace(R.id.frame, currentFragment);
        category = MimeType.Category.VIDEO;
        fragmentTransaction.commit();
    }

    private void showAudio() {
        if (currentFragment == null) {
            currentFragment = new AudioFragment();
        }
        fragmentTransaction.replace(R.id.frame, currentFragment);
        category = MimeType.Category.AUDIO;
        fragmentTransaction.commit();
    }

    private void showApps() {
        if (currentFragment == null) {
            currentFragment = new AppFragment();
        }

        fragmentTransaction.replace(R.id.frame, currentFragment);
        category = MimeType.Category.APK;
        fragmentTransaction.commit();
    }

    private void showBooks() {
        if (currentFragment == null) {
            currentFragment = new BookFragment();
        }

        fragmentTransaction.replace(R.id.frame, currentFragment);
        category = MimeType.Category.DOCUMENT;
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_btn) {
            handleBack();
        }

    }

    /**
     * In IMAGE mode, a back press first moves from the album view to the gallery view and only
     * finishes from the gallery level; it does nothing if no fragment exists. The cast holds
     * because IMAGE is shown only through showGallery, which creates a GalleryFragment.
     */
    private void handleBack() {
        if (category == MimeType.Category.IMAGE) {
            if (currentFragment != null) {
                GalleryFragment fragment = (GalleryFragment) currentFragment;
                if (fragment.viewType == GalleryFragment.ViewType.Album_Type) {
                    fragment.showGalleryView(true);
                } else {
                    finishWithResult();
                }
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * The fragment saves its selection before the result is set, and then the launching intent
     * goes back with RESULT_OK.
     */
    private void finishWithResult() {
        if (currentFragment != null) {
            currentFragment.saveSelected();
        }

        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void updateButtonText(String s) {
        Button button = (Button) findViewById(R.id.select_btn);
        button.setText(getString(R.string.file_browser_bottom_btn, s));
    }

    public void onItemCountChanged(int count) {

    }

    /**
     * For APK lists, the passed values are recomputed from the fragment's items. Items with
     * isSelected make up selectedCount, and isAll needs those plus unselected items with a
     * non-empty title to cover the whole list. E.g. 4 items, 2 selected, 1 unselected with a title
     * and 1 untitled give count 2 and isAll false. With an empty list the passed values stand.
     */
    public void onListSelectChange(boolean isAll, int selectedCount) {
        if (category == Category.APK) {
            try {
                List<? extends SelectableItem> data = currentFragment.getSelectedItems();
                if (data != null && data.size() > 0) {
                    int currentSelectedSize = 0;
                    int allSelectedSize = 0;
                    for (SelectableItem selectableItem : data) {
                        AppInfo2 info = (AppInfo2) selectableItem;
                        if (info.isSelected()) {
                            allSelectedSize++;
                            currentSelectedSize++;
                        } else if (!TextUtils.isEmpty(info.title)) {
                            currentSelectedSize++;
                        }
                    }
                    selectedCount = allSelectedSize;
                    isAll = (currentSelectedSize == data.size() ? true : false);
                }
            } catch (Exception e) {
                AppLogger.error("FileBrowser", "OnListSelectChange e:" + e.getMessage());

            }
            if (!isAll) {
                navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
            } else {
                navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
            }
        } else {
            if (!isAll) {
                navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
            } else {
                navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
            }
        }
        // Records whether anything is selected before the button is refreshed with the count.
        if (selectedCount > 0) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        updateButtonText(String.valueOf(selectedCount));
    }

}

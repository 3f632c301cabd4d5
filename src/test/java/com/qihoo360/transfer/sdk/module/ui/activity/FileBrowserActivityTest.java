package com.qihoo360.transfer.sdk.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.standin.PhoneProviders;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import beltaza.AppSettings;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.TransferFacade;

/**
 * The pickers that the choose screen opens: a tap selects an item, and leaving hands the chosen
 * items to SendDataCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TransferFacade.getInstance().clearData();
        AppSettings.getInstance().clearCache();
        PhoneProviders.install();
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            ContentValues row = new ContentValues();
            row.put("_id", (long) name.charAt(0));
            row.put("_data", file(name).getPath());
            row.put("_size", 4000L);
            row.put("_display_name", name);
            row.put("title", name);
            row.put("is_music", 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    @Test
    public void chosenSongGoesToTheSendList() throws Exception {
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("Category", Category.AUDIO.ordinal());
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class,
                intent).setup();
        FileBrowserActivity activity = controller.get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gallery_gridview);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.select_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SelectableItem> chosen = SendDataCenter.getInstance().getData(Category.AUDIO);
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).getPath().endsWith("b.mp3"));
    }

    @Test
    public void chosenSizeCountsOnceWhenDoneIsTappedTwice() throws Exception {
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("Category", Category.AUDIO.ordinal());
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gallery_gridview);

        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.select_btn).performClick();
        activity.findViewById(R.id.select_btn).performClick();

        assertEquals(4000L, SendDataCenter.getInstance().getSize(Category.AUDIO));
    }

    @Test
    public void selectAllInTheGalleryTakesTheLoadedAlbum() throws Exception {
        ContentValues row = new ContentValues();
        row.put("_id", 1L);
        row.put("_data", file("photo.jpg").getPath());
        row.put("_size", 60000L);
        row.put("bucket_id", 100L);
        row.put("bucket_display_name", "Camera");
        row.put("_display_name", "photo.jpg");
        row.put("mime_type", "image/jpeg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Intent intent = new Intent(app, FileBrowserActivity.class).putExtra("Category", Category.IMAGE.ordinal());
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        idle();

        ((TopNavigationT1Bar) activity.findViewById(R.id.xuinb)).getRightText().performClick();
        activity.findViewById(R.id.select_btn).performClick();

        List<SelectableItem> chosen = SendDataCenter.getInstance().getData(Category.IMAGE);
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).getPath().endsWith("photo.jpg"));
    }

    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[4000]);
        }
        return f;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

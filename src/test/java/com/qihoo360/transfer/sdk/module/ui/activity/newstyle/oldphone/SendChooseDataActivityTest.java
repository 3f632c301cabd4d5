package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.net.Uri;
import android.os.Environment;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.FileBrowserActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUIImageCheck;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.standin.PhoneProviders;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import beltaza.AppInfo2;
import beltaza.CleanItemList;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.StorageManager2;
import beltaza.TaskManager;
import beltaza.TransferSettings;
import beltaza.TransferFacade;

/**
 * The old phone's choose screen counts what is on the phone, and a tap on a media row opens its
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SendChooseDataActivityTest {
    private Application app;

    private void add(Uri uri, Object... keysAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Long) row.put((String) keysAndValues[i], (Long) v);
            else if (v instanceof Integer) row.put((String) keysAndValues[i], (Integer) v);
            else row.put((String) keysAndValues[i], (String) v);
        }
        app.getContentResolver().insert(uri, row);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TransferFacade.getInstance().clearData();
        PhoneProviders.install();
        add(ContactsContract.Contacts.CONTENT_URI, "_id", 1L, "display_name", "Ann");
        add(ContactsContract.Contacts.CONTENT_URI, "_id", 2L, "display_name", "Bob");
        add(ContactsContract.RawContacts.CONTENT_URI, "_id", 11L, "contact_id", 1L, "account_name", "phone");
        add(ContactsContract.RawContacts.CONTENT_URI, "_id", 12L, "contact_id", 2L, "account_name", "phone");
        add(Telephony.Sms.CONTENT_URI, "_id", 1L, "address", "5551234", "body", "hi", "date", 1000L, "type", 1,
                "thread_id", 1L);
        add(CallLog.Calls.CONTENT_URI, "_id", 1L, "number", "5551234", "date", 1000L, "duration", 5L, "type", 1);
        File song = file("song.mp3", 4000);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", song.getPath(), "_size", 4000L,
                "_display_name", "song.mp3", "title", "song", "is_music", 1, "duration", 1000);
        for (int i = 0; i < 5; i++) {
            PackageInfo game = new PackageInfo();
            game.packageName = "com.example.game" + i;
            game.applicationInfo = new ApplicationInfo();
            game.applicationInfo.packageName = game.packageName;
            game.applicationInfo.sourceDir = file("game" + i + ".apk", 2000).getPath();
            game.applicationInfo.publicSourceDir = game.applicationInfo.sourceDir;
            shadowOf(app.getPackageManager()).installPackage(game);
        }
    }

    @Test
    public void showsTheCountsAndOpensThePicker() throws Exception {
        SendChooseDataActivity activity = Robolectric.buildActivity(SendChooseDataActivity.class).setup().get();
        idle();
        assertEquals(2, check(activity, R.id.xuiic_contact).getAllCount());
        assertEquals(1, check(activity, R.id.xuiic_message).getAllCount());
        assertEquals(1, check(activity, R.id.xuiic_call_records).getAllCount());
        assertEquals(1, check(activity, R.id.xuiic_music).getAllCount());
        assertEquals(5, check(activity, R.id.xuiic_app).getAllCount());

        activity.onCheckClick(check(activity, R.id.xuiic_music));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void photosGoOutWithTheContacts() throws Exception {
        File photo = file("photo.jpg", 60000);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", photo.getPath(), "_size", 60000L,
                "bucket_id", 100L, "bucket_display_name", "Camera", "_count", 1, "_display_name", "photo.jpg",
                "mime_type", "image/jpeg");
        // a fresh send (not a resend); the app's start loads the phone's data
        TransferSettings.getInstance().sorted = false;
        TaskManager.getInstance().startLoading();
        SendChooseDataActivity activity = Robolectric.buildActivity(SendChooseDataActivity.class).setup().get();
        while (!TaskManager.getInstance().getResendLoading()) {
            idle();
        }
        idle();
        activity.findViewById(R.id.btn_send).performClick();
        // the new phone has room: the send screen hands the list on
        TransferFacade.getInstance().stopTransfer(app);

        String list = new String(Files.readAllBytes(new File(StorageManager2.getExportDir(), "360Transfer.json").toPath()));
        JSONArray categories = (JSONArray) JSONValue.parse(list);
        assertEquals(2, count(categories, "CONTACT"));
        assertEquals(1, count(categories, "IMAGE"));
    }

    @Test
    public void anAppsFilesInTwoFoldersCountOnceInTheAppsSize() throws Exception {
        // the storage root is cached per JVM; this sandbox has its own
        ReflectionHelpers.setStaticField(StorageManager2.class, "rootPath", null);
        File sd = Environment.getExternalStorageDirectory();
        new File(sd, "tencent/MicroMsg").mkdirs();
        new File(sd, "Android/data/com.tencent.mm").mkdirs();
        Files.write(new File(sd, "tencent/MicroMsg/chat.db").toPath(), new byte[1000]);
        Files.write(new File(sd, "Android/data/com.tencent.mm/cache.bin").toPath(), new byte[2000]);
        AppInfo2 chat = new AppInfo2();
        chat.packageName = "com.tencent.mm";
        SendDataCenter.getInstance().addData(Category.APK, new ArrayList<SelectableItem>(List.of(chat)));

        new CleanItemList().new ApkCacheItem().clean(app, false);

        assertEquals(3000, SendDataCenter.getInstance().getSize(Category.APK));
    }

    private static int count(JSONArray categories, String category) {
        for (Object o : categories) {
            if (category.equals(((JSONObject) o).get("category"))) {
                return ((Number) ((JSONObject) o).get("count")).intValue();
            }
        }
        return 0;
    }

    private static XUIImageCheck check(SendChooseDataActivity activity, int row) {
        return (XUIImageCheck) activity.findViewById(row).findViewById(R.id.imagecheck);
    }

    private File file(String name, int size) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

package com.qihoo360.transfer.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import com.qihoo360.transfer.standin.CameraFrames;
import com.qihoo360.transfer.standin.PhoneProviders;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: one session of the app, run by AppLauncher (its name matches no Surefire pattern).
 * launch.args, in the order given:
 *   -n COMPONENT | -a ACTION, -d URI, --es|--ez|--ei|--el KEY VALUE   the intent to start, as am start
 *                                                                     takes it (none: MAIN/LAUNCHER)
 *   -p NAME=VALUE              a setting (system property), e.g. transfer.server, transfer.listenPort
 *                              (set by AppLauncher before the Application is created)
 *   -r "URI k=v;k=v"           as the step row, before the start
 *   -l LANGUAGE-REGION         the phone's language and region, e.g. zh-CN (set by Phone before the
 *                              Application is created)
 *   -i PACKAGE[,PACKAGE...]    user apps installed on the phone before the start
 *   -f PATH[=SRC]              as the step file, before the start
 *   -x PERMISSION              the permission stays denied
 *   tap TEXT | tap @id/NAME    a tap on the view with that visible text or id (a disabled one does nothing)
 *   wait SECONDS               the main looper runs that long, in real time
 *   scan IMAGE                 the scanner's camera sees the image file (the device's part)
 *   row "URI k=v;k=v"          the phone's provider gets that row (e.g. a contact or an SMS)
 *   sms accept | sms refuse    the system's answer to the app's ACTION_CHANGE_DEFAULT (accept: the
 *                              asked package becomes the default SMS app)
 *   accessibility on | off     the user turns the app's accessibility service on or off in the system
 *                              settings and comes back to the app
 *   install accept | install refuse   the system installer's answer to the oldest installer the app
 *                              opened (accept: the APK's package is installed, with a launcher activity,
 *                              and PACKAGE_ADDED is sent to the receivers that take it)
 *   file PATH[=SRC]            a text file of ~90 KB (or a copy of SRC) at PATH under the phone's storage,
 *                              in the media store (files/NAME: in the app's files folder)
 *                              (an image, video or audio file also under its kind, in its folder's bucket)
 *   rows URI                   prints the rows the phone's provider holds (its messages or contacts app)
 *   open [-n COMPONENT]        the user opens the app again from its launcher icon (or the host opens
 *                              that screen again, e.g. ChooseSettingActivity, to show what was chosen)
 * The phone starts with the manifest's permissions granted, on Wi-Fi, with empty providers but for
 * its ringtone (Ringtones/Ringtone.ogg), 2 GB of free storage and com.android.messaging as its
 * default SMS app.
 * After the start and each step it prints the top activity, its visible texts and the step's toast and
 * saves launch.out/step-N.png. Activities and services that the app starts are started in turn; another
 * app's screen that it starts is named and, if started for a result, backed out of (RESULT_CANCELED),
 * but for the system's default-SMS dialog, which waits for the sms step.
 */
@RunWith(LaunchSession.Phone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class LaunchSession {
    /** Robolectric with the phone's region (-l), which the Application reads when it is created. */
    public static class Phone extends RobolectricTestRunner {
        public Phone(Class<?> session) throws InitializationError {
            super(session, defaultInjector().bind(GlobalConfigProvider.class, Phone::region).build());
        }

        private static Config region() {
            List<String> args = split(System.getProperty("launch.args", ""));
            int l = args.indexOf("-l");
            return new Config.Builder().setQualifiers(l < 0 ? "" : args.get(l + 1).replace("-", "-r")).build();
        }
    }

    static final String DEFAULT_SMS_APP = "com.android.messaging";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final java.util.Map<Activity, Intent> askedWith = new java.util.HashMap<>();
    private final Deque<Intent> installers = new ArrayDeque<>();
    private Application app;
    private int step;
    private int toasts;

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        PhoneProviders.install();
        // the phone's own messaging app (a stand-in package) holds the SMS role
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(DEFAULT_SMS_APP);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launch" + Long.toHexString(System.nanoTime()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the phone's ringtone, as it leaves the factory: a sound in its media store that the setting names
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, file("Ringtones/Ringtone.ogg").toString());
        String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (wanted != null) shadowOf(app).grantPermissions(wanted);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (android.net.Network n : cm.getAllNetworks()) {
            if (cm.getNetworkInfo(n).getType() == ConnectivityManager.TYPE_MOBILE) shadowOf(cm).removeNetwork(n);
        }
        List<String> args = split(System.getProperty("launch.args", ""));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        int i = 0;
        for (; i < args.size() && args.get(i).startsWith("-"); i += 2) {
            String opt = args.get(i), v = args.get(i + 1);
            switch (opt) {
                case "-n": intent.setComponent(component(v)); break;
                case "-a": intent.setAction(v); break;
                case "-d": intent.setData(Uri.parse(v)); break;
                case "-r": row(v); break;
                case "-l": case "-p": break;
                case "-i": for (String pkg : v.split(",")) install(pkg); break;
                case "-f": file(v); break;
                case "-x": shadowOf(app).denyPermissions(v); break;
                case "--es": intent.putExtra(v, args.get(i + 2)); i++; break;
                case "--ez": intent.putExtra(v, Boolean.parseBoolean(args.get(i + 2))); i++; break;
                case "--ei": intent.putExtra(v, Integer.parseInt(args.get(i + 2))); i++; break;
                case "--el": intent.putExtra(v, Long.parseLong(args.get(i + 2))); i++; break;
                default: throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        // no steps: the user watches the start for a second (the splash hands on to the home screen)
        if (i == args.size()) args.addAll(List.of("wait", "1"));
        if (intent.getComponent() == null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        start(intent);
        settle();
        report("start");
        for (; i < args.size(); i += 2) {
            String what = args.get(i), v = what.equals("open") ? "" : args.get(i + 1);
            // open, or open -n COMPONENT
            if (what.equals("open") && i + 2 < args.size() && args.get(i + 1).equals("-n")) v = args.get(++i + 1);
            else if (what.equals("open")) i--;
            if (what.equals("tap")) {
                tap(v);
            } else if (what.equals("wait")) {
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(v) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    follow();
                }
            } else if (what.equals("scan")) {
                Activity top = stack.peek().get();
                surfacesCreated(top.getWindow().getDecorView());
                settle();
                CameraFrames.show(top.getClass().getMethod("getCameraManager").invoke(top), v);
            } else if (what.equals("file")) {
                file(v);
            } else if (what.equals("open")) {
                // the user opens the app again from its launcher icon, or the host opens that screen again
                start(v.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        : new Intent().setComponent(component(v)));
            } else if (what.equals("row")) {
                row(v);
            } else if (what.equals("rows")) {
                try (android.database.Cursor c = app.getContentResolver().query(Uri.parse(v), null, null, null, null)) {
                    while (c != null && c.moveToNext()) {
                        StringBuilder line = new StringBuilder("Row:");
                        for (int n = 0; n < c.getColumnCount(); n++) line.append(' ').append(c.getColumnName(n)).append('=').append(c.getString(n));
                        System.out.println(line);
                    }
                }
            } else if (what.equals("sms")) {
                Activity top = stack.peek().get();
                ShadowActivity.IntentForResult asked;
                while ((asked = shadowOf(top).getNextStartedActivityForResult()) != null
                        && !Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.intent.getAction())) {
                }
                if (asked != null) {
                    boolean accept = v.equals("accept");
                    if (accept) ShadowTelephony.ShadowSms.setDefaultSmsPackage(asked.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
                    shadowOf(top).callOnActivityResult(asked.requestCode, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    System.out.println("Default SMS app: " + Telephony.Sms.getDefaultSmsPackage(app));
                }
            } else if (what.equals("accessibility")) {
                android.accessibilityservice.AccessibilityServiceInfo service = new android.accessibilityservice.AccessibilityServiceInfo();
                service.setResolveInfo(app.getPackageManager().resolveService(new Intent("android.accessibilityservice.AccessibilityService").setPackage(app.getPackageName()), 0));
                shadowOf((android.view.accessibility.AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                        .setEnabledAccessibilityServiceList(v.equals("on") ? List.of(service) : List.of());
                stack.peek().pause().resume();
            } else if (what.equals("install")) {
                Intent asked = installers.poll();
                if (asked == null) System.out.println("No installer open");
                if (asked != null && v.equals("accept")) {
                    // the file behind the app's FileProvider URI, as the installer reads it
                    java.lang.reflect.Method paths = android.support.v4.content.FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                    paths.setAccessible(true);
                    Object strategy = paths.invoke(null, app, asked.getData().getAuthority());
                    java.lang.reflect.Method file = strategy.getClass().getDeclaredMethod("getFileForUri", Uri.class);
                    file.setAccessible(true);
                    File apk = (File) file.invoke(strategy, asked.getData());
                    android.content.pm.PackageInfo p = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                    shadowOf(app.getPackageManager()).installPackage(p);
                    launcherActivity(p.packageName);
                    broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p.packageName)));
                    System.out.println("Installed: " + p.packageName + " " + p.versionCode);
                }
            } else {
                throw new IllegalArgumentException("unknown step " + what);
            }
            settle();
            report(what + " " + v);
        }
    }

    /**
     * PATH, or PATH=SRC (a copy of SRC); files/NAME is in the app's files folder, out of the media store.
     * Returns the file's row in the media store, under its kind for an image, video or audio file.
     */
    private Uri file(String v) throws Exception {
        String[] p = v.split("=", 2);
        v = p[0];
        File f = v.startsWith("files/") ? new File(app.getFilesDir(), v.substring(6)) : new File(Environment.getExternalStorageDirectory(), v);
        f.getParentFile().mkdirs();
        if (p.length > 1) {
            java.nio.file.Files.copy(new File(p[1]).toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                for (int n = 0; n < 4096; n++) out.write(("line " + n + " of " + v + "\n").getBytes());
            }
        }
        if (v.startsWith("files/")) return null;
        ContentValues row = new ContentValues();
        row.put("_data", f.getPath());
        row.put("_display_name", f.getName());
        row.put("title", f.getName().substring(0, f.getName().lastIndexOf('.')));
        row.put("_size", f.length());
        row.put("date_modified", f.lastModified() / 1000);
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(v.substring(v.lastIndexOf('.') + 1));
        row.put("mime_type", mime);
        String kind = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
        if (kind.equals("audio")) {
            // as the media scanner marks a sound: in a Ringtones folder a ringtone, elsewhere music
            boolean ringtone = f.getParentFile().getName().equals(Environment.DIRECTORY_RINGTONES);
            row.put("is_ringtone", ringtone ? 1 : 0);
            row.put("is_music", ringtone ? 0 : 1);
        }
        Uri in = app.getContentResolver().insert(Uri.parse("content://media/external/file"), row);
        if (kind.equals("image") || kind.equals("video") || kind.equals("audio")) {
            // the media scanner also lists it with its kind, in its folder's bucket
            row.put("bucket_id", f.getParent().hashCode());
            row.put("bucket_display_name", f.getParentFile().getName());
            in = app.getContentResolver().insert(Uri.parse("content://media/external/" + (kind.equals("image") ? "images" : kind) + "/media"), row);
        }
        return in;
    }

    private void row(String v) {
        String[] parts = v.split(" ", 2);
        ContentValues row = new ContentValues();
        for (String kv : parts[1].split(";")) {
            String[] p = kv.split("=", 2);
            row.put(p[0], p[1]);
        }
        app.getContentResolver().insert(Uri.parse(parts[0]), row);
    }

    /** COMPONENT as am start takes it: PACKAGE/CLASS, or a class of this app. */
    private ComponentName component(String v) {
        return ComponentName.unflattenFromString(v.contains("/") ? v : app.getPackageName() + "/" + v);
    }

    /** A user app on the phone, as the installer leaves it. */
    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1000]);
        }
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        launcherActivity(pkg);
    }

    /** An installed app's MAIN/LAUNCHER activity, which opens it. */
    private void launcherActivity(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The system's package broadcast: to the registered receivers, and to a new instance of each
     * manifest receiver whose filter matches it (Robolectric matches those by action alone, so that
     * a package: URI misses them, and hands an explicit broadcast to the registered ones as well).
     */
    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name));
        }
    }

    /** Starts the activity or service that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private boolean start(Intent asked) throws Exception {
        String other = asked.getComponent() != null ? asked.getComponent().getPackageName() : asked.getPackage();
        if (other != null && !other.equals(app.getPackageName())) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(asked, 0);
            System.out.println(ri == null ? "No activity of " + other + " for " + asked : "Started app: " + other + " (" + ri.activityInfo.name + ")");
            return false;
        }
        Intent intent = new Intent(asked).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            ri = found.isEmpty() ? null : found.get(0);
        }
        if (ri == null) {
            System.out.println("No activity of this app for " + intent);
            return false;
        }
        String name = ri.activityInfo.name;
        System.out.println("Starting: " + name);
        intent.setClassName(app, name);
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
        askedWith.put(stack.peek().get(), asked);
        // the system makes a shown window's surfaces (e.g. the scanner's camera preview)
        surfacesCreated(stack.peek().get().getWindow().getDecorView());
        return true;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null) {
            System.out.println("No service of this app for " + intent);
            return;
        }
        System.out.println("Starting service: " + ri.serviceInfo.name);
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Starts what the app asked to start and drops finished activities. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // the system's default-SMS dialog waits for the user's answer (the sms step)
            if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(next.getAction())) continue;
            if ("application/vnd.android.package-archive".equals(next.getType())) {
                // the system installer: its window stays until the step install answers it
                System.out.println("Installer opened: " + next.getData());
                installers.add(next);
            } else if (!start(next) && !stack.isEmpty()) {
                // another app's screen: the user backs out of it
                try {
                    shadowOf(stack.peek().get()).receiveResult(next, Activity.RESULT_CANCELED, null);
                } catch (RuntimeException notForResult) {
                }
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        boolean topGone = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            topGone |= c == stack.peek();
            stack.remove(c);
            c.pause().stop().destroy();
            // its result goes back to the screen that started it for one, as the system hands it
            Intent asked = askedWith.remove(c.get());
            for (ActivityController<? extends Activity> caller : stack) {
                try {
                    shadowOf(caller.get()).receiveResult(asked, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    break;
                } catch (RuntimeException notForResult) {
                }
            }
        }
        if (topGone && !stack.isEmpty()) stack.peek().restart().resume();
    }

    private void settle() throws Exception {
        for (int n = 0; n < 5; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
    }

    /** Robolectric makes no surface for a SurfaceView: tell its callbacks one was made. */
    private static void surfacesCreated(View v) {
        if (v instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            if (holder instanceof ShadowSurfaceView.FakeSurfaceHolder) {
                for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                    cb.surfaceCreated(holder);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfacesCreated(((ViewGroup) v).getChildAt(i));
        }
    }

    private View window() {
        Dialog d = ShadowDialog.getLatestDialog();
        // a screen's dialog shows over that screen only, not over a screen opened on top of it
        Context owner = d == null ? null : d.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        if (d != null && d.isShowing() && (stack.isEmpty() || !(owner instanceof Activity) || owner == stack.peek().get())) {
            return d.getWindow().getDecorView();
        }
        return stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
    }

    private void tap(String what) {
        View root = window();
        View v = root == null ? null : find(root, what);
        if (v == null) throw new IllegalStateException("nothing to tap: " + what);
        // a finger on a text hits the clickable view shown on top at that place
        View top = what.startsWith("@id/") ? null : onTop(root, v);
        for (View a = v; top != null && a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null) {
            if (a == top) top = null;
        }
        if (top != null) v = top;
        View inside = clickableIn(v);
        if (inside != null) v = inside;
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                android.widget.Adapter rows = list.getAdapter();
                boolean enabled = list.isEnabled() && (!(rows instanceof android.widget.ListAdapter) || ((android.widget.ListAdapter) rows).isEnabled(pos));
                System.out.println("Tap: " + what + " (list row " + pos + (enabled ? ")" : ", disabled)"));
                if (enabled) list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) v.getParent();
        }
        System.out.println("Tap: " + what + (v.isEnabled() ? "" : " (disabled)"));
        if (v.isEnabled()) v.performClick();
    }

    /** The clickable view shown on top at v's middle. */
    private static View onTop(View root, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return hit(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    private static View hit(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View c = hit(((ViewGroup) v).getChildAt(i), x, y);
            if (c != null) return c;
        }
        return v.isClickable() ? v : null;
    }

    /** The first shown clickable view in v, v itself included (a tap on a row's middle). */
    private static View clickableIn(View v) {
        if (!v.isShown()) return null;
        if (v.isClickable()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickableIn(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    private View find(View v, String what) {
        if (!v.isShown()) return null;
        if (what.startsWith("@id/")) {
            int id = v.getResources().getIdentifier(what.substring(4), "id", app.getPackageName());
            return id == 0 ? null : v.findViewById(id);
        }
        if (v instanceof TextView && what.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void report(String what) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + what);
        View root = window();
        if (root == null) {
            System.out.println("No activity on top");
            return;
        }
        System.out.println("Top activity: " + stack.peek().get().getClass().getName());
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launch.out", "target/launch"), "step-" + step + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out);
        System.out.println("Visible texts:");
        printTexts(root);
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  [Toast] " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    private static void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  [" + v.getClass().getSimpleName() + "] " + t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Splits on blanks, keeping text in double quotes together. */
    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : s.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (cur == null) cur = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (cur != null) out.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }
}

/*
 * Runs the app's start-up path under Robolectric and records the screen it ends on. main runs the
 * class outside a test runner and turns the outcome into an exit status, and backend() chooses or
 * starts the server before the test. start() creates the manifest's content providers and launches
 * the launcher Activity. It then follows each Activity the current screen starts until three
 * seconds pass with no new start or thirty seconds pass overall. dump writes one indented line per
 * visible view, in tree order.
 */
package com.xh.gqstu.start;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xh.gqstu.host.LocalBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone does: the Application from the manifest, then the
 * launcher Activity from the manifest's MAIN/LAUNCHER filter. Writes a PNG screenshot and a text dump of
 * the visible view tree into the folder given by -Dstart.out (default target/start).
 * Run with `mvn -q -Pstart process-test-classes` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Unless -Dgqstu.api.baseUrl names a running backend, the replacement in stubs/ is started here. */
    @BeforeClass
    public static void backend() throws Exception {
        if (System.getProperty("gqstu.api.baseUrl") == null) {
            System.out.println("Backend replacement: " + LocalBackend.start().baseUrl());
        } else if (System.getProperty("gqstu.student.id") == null) {
            // Reached only when a backend URL is given but gqstu.student.id is not;
            // LocalBackend.signIn() is then called instead of starting a server.
            LocalBackend.signIn();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // The platform creates the manifest's content providers when the app starts.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A null providers array is treated as empty, so a manifest without providers skips the
        // loop.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Each provider class is loaded by name and registered under its authority; a name
            // that is not a ContentProvider fails in asSubclass with ClassCastException.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher filter the test returns early and passes, and no screenshot or view
        // tree is written.
        if (launch == null) {
            System.out.println("No launcher activity is declared in the manifest yet.");
            return;
        }
        Activity activity = launch(launch);
        System.out.println("Launcher started: " + activity.getClass().getName());
        // As the phone's activity manager does, start what the visible screen starts, until the app settles.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30_000;
        // The loop stops at 30 s overall or after 3 s without a new start, and each start resets
        // quietSince. For example, starts at 1 s and 2.5 s let the loop end at about 5.5 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3_000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as an implicit one, is skipped and does not
            // reset the quiet timer.
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
                System.out.println("Started: " + activity.getClass().getName());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        View root = activity.getWindow().getDecorView().getRootView();
        // A root that has not been laid out has a width or height of 0; Math.max keeps the bitmap
        // at least 1×1, because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, "screen.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        File tree = new File(out, "view-tree.txt");
        try (PrintWriter writer = new PrintWriter(tree, "UTF-8")) {
            writer.println(activity.getClass().getName());
            dump(root, "", writer);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("View tree: " + tree.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolves the intent's explicit component to an Activity class and runs it through
        // setup() to a resumed, visible screen; a component that is not an Activity fails in
        // asSubclass.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void dump(View view, String indent, PrintWriter writer) {
        // A view that is INVISIBLE or GONE is left out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, such as one set in
            // code; that id is written as its raw number instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                line.append(" #").append(view.getId());
            }
        }
        // Empty text is omitted. Other text is written inside quotes as it is, with newlines and
        // quotes not escaped, so one view can span several lines of the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // The bracket holds the left and top position relative to the parent, then the size in
        // pixels, for example [0,48 360x56].
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        writer.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                dump(group.getChildAt(i), indent + "  ", writer);
            }
        }
    }
}

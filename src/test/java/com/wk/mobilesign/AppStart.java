/*
 * Starts from the package's launch intent. Each intent's activity is built and set up, then the
 * main looper is idled until that activity starts another one or five seconds pass. The visible
 * texts of each screen are printed through texts(). The screen reached last is drawn into a bitmap
 * and written as PNG; a drawing or writing failure is printed, not thrown.
 */
package com.wk.mobilesign;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test suite: its name matches no surefire pattern). Starts the
 * stand-in server, then the program from its manifest as a user would: the Application, then the
 * launcher activity, following the screens it opens; prints what each shows and saves the last
 * one as target/first-screen.png. Run from the repository root:
 * mvn -B -o -q verify -Dstub.port=18112 -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // the user allows what the program asks for
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted before any activity starts.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class is loaded from the intent's component name and built with that same
            // intent, so extras set by the previous screen reach the next one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Polls the main looper every 100 ms for at most 5000 ms. The first intent this
            // activity starts ends the wait and becomes the next screen. If none arrives, the
            // outer loop stops and this activity is the last screen.
            intent = null;
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(100);
                }
            }
            System.out.println("Screen " + type.getSimpleName() + " shows:" + texts(activity.getWindow().getDecorView()));
        }
        View root = activity.getWindow().getDecorView();
        try {
            // Width and height are raised to at least 1, since Bitmap.createBitmap throws for a
            // zero size when the decor view has not been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/first-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }

    /**
     * Walks the views depth-first and skips any view that is not VISIBLE, together with all its
     * children. Non-empty TextView text is bracketed, and an ImageView shows as [image]. Example:
     * a visible layout holding a TextView "OK" and a GONE ImageView yields " [OK]".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView) {
            sb.append(" [image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}

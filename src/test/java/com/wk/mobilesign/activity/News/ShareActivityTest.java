/*
 * Hands files to ShareActivity through ACTION_SEND and ACTION_VIEW intents and checks where the
 * file goes next. It goes to MainActivity once logged in, to SplashActivity before a login, and to
 * an error toast when the file is missing. setUp grants the five runtime permissions; one test
 * denies them again to exercise the request path. share confirms that the intent resolves to
 * ShareActivity, runs that activity until it finishes, and returns the intent it started. Test
 * files are written under Download on external storage.
 */
package com.wk.mobilesign.activity.News;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.File.FileManageActivityTest;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file sent from another app: a Word file becomes a PDF (the d2p stand-in), is logged and opened. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
    }

    /**
     * Writes text as UTF-8 to Download/name on external storage, creating the folder if needed,
     * and replaces any existing content.
     */
    private static File file(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** The screen the system picks for the intent, run until it hands the file on. */
    private Intent share(Intent intent) throws Exception {
        // Resolution goes through the manifest's intent filters, so this checks that ShareActivity
        // is registered for the intent's action and type.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShareActivity.class.getName(), target.activityInfo.name);
        final ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // ShareActivity finishes after it hands the file on, so its next started intent is the
        // hand-off.
        StubHttp.idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void wordFileIsConvertedLoggedAndOpened() throws Exception {
        ServerUser user = ServerUser.login();
        ((MyApplication) app).setLogin(true);
        // Creates an empty file, then gives it to FileManageActivityTest.docx along with the text
        // report.
        File docx = file("report.docx", "");
        FileManageActivityTest.docx(docx, "report");
        Intent main = share(new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(docx)));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Flag 1 and srcFilePath are the extras MainActivity reads to take over a shared file.
        assertEquals(1, main.getIntExtra("ShareActivity", 0));
        File pdf = new File(main.getStringExtra("srcFilePath"));
        assertEquals("report.pdf", pdf.getName());
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(pdf)) {
            in.read(head);
        }
        assertEquals("%PDF-", new String(head, "US-ASCII"));
        // The conversion is logged on the server: the first ten log entries of type 1 include
        // report.pdf.
        assertTrue(user.call("v1/getLogList", "qryType", "1", "pageNum", "0", "pageSize", "10").toJSONString()
                .contains("report.pdf"));
    }

    /** Before a login the file goes through the start screen; a file that is gone is refused. */
    @Test
    public void pdfBeforeLoginGoesToTheStartScreen() throws Exception {
        StubHttp.appStart();
        File pdf = file("signed.pdf", "%PDF-1.4");
        Intent splash = share(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // A PDF is forwarded as its own path, with no conversion.
        assertEquals(pdf.getPath(), splash.getStringExtra("srcFilePath"));

        // With the file deleted, the same intent gives the error toast; the returned intent is not
        // checked.
        pdf.delete();
        share(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Without the permissions the screen asks for them; once the user grants them the file is handed on. */
    @Test
    public void fileIsHandedOnAfterPermissionsAreGranted() throws Exception {
        StubHttp.appStart();
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS"};
        // With the permissions denied, setup requests them instead of handing the file on.
        shadowOf(app).denyPermissions(perms);
        File pdf = file("later.pdf", "%PDF-1.4");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")).setup().get();
        shadowOf(app).grantPermissions(perms);
        // Delivers the permission result by hand with request code 102. The all-zero results equal
        // PERMISSION_GRANTED.
        a.onRequestPermissionsResult(102, perms, new int[perms.length]);
        StubHttp.idleUntil(a::isFinishing);
        assertEquals(pdf.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("srcFilePath"));
    }
}

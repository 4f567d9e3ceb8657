/*
 * Tests CheckUpdate against the update service that StubServer starts. Before the class runs, it
 * publishes release 2.1 of app id checkupdate-test, with a description and the three bytes "apk"
 * as its package. An older installed version must bring up the offer dialog, and confirming it
 * must download the package and start the system installer. Version 2.1 itself must show no dialog
 * and instead broadcast update.no.do.
 */
package com.wk.checkupdatelibrary.checkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.wk.checkupdatelibrary.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

import static com.wk.mobilesign.ServerUser.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check against the stand-in update service, which holds the release a test publishes. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    private static final String APP = "checkupdate-test";

    @BeforeClass
    public static void publish() throws Exception {
        StubServer.ensureStarted();
        // platform, appid, ver, forceUpdate and desc travel in the query string, and the package
        // bytes go in the POST body. The base URL comes from the checkupdate.url system property.
        String url = System.getProperty("checkupdate.url") + "/release?platform=android&appid=" + APP
                + "&ver=2.1&forceUpdate=false&desc=" + URLEncoder.encode("修复问题", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("apk".getBytes("UTF-8"));
        }
        // getResponseCode completes the request. A failure in a @BeforeClass method fails every
        // test of the class, and every test here queries this release.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void newerReleaseIsOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1.9.3 is older than the published 2.1. The test waits for the dialog, then expects the
        // offer text built from V2.1 and the published description. Because the release was
        // published with forceUpdate=false, it also expects the cancel button to be visible.
        CheckUpdate.getInstance(activity).getCheckData(1, "android", APP, "1.9.3");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView name = dialog.findViewById(R.id.tv_item_new_version_name);
        TextView desc = dialog.findViewById(R.id.tv_item_new_version_desc);
        assertEquals("发现新版本V2.1，是否更新？", name.getText().toString());
        assertEquals("修复问题", desc.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_item_new_version_cancel).getVisibility());
    }

    /** "Update" downloads the APK from the stand-in and asks the system installer through the FileProvider. */
    @Test
    public void updateDownloadsAndAsksInstaller() throws Exception {
        // processName is set before CheckUpdate runs. The install intent is then expected to carry
        // a URI under the authority com.wk.mobilesign.provider.mobilesign3.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.wk.mobilesign"; // as Android sets it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckUpdate.getInstance(activity).getCheckData(0, "android", APP, "1.9.3");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicking confirm starts the download. The test waits until the application has a started
        // activity queued, then takes that intent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_item_new_version_confirm).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.wk.mobilesign.provider.mobilesign3", install.getData().getAuthority());
        // The file lands at external storage/CheckUpdate/<appid>-<version>.apk, here
        // CheckUpdate/checkupdate-test-2.1.apk, and must hold exactly the published bytes.
        File apk = new File(Environment.getExternalStorageDirectory(), "CheckUpdate/" + APP + "-2.1.apk");
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void currentVersionGoesOnSilently() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Equal to the published version, so no dialog is expected, only the update.no.do
        // broadcast. The assertNull relies on Robolectric clearing the latest dialog between
        // tests.
        CheckUpdate.getInstance(activity).getCheckData(0, "android", APP, "2.1");
        idleUntil(() -> noDo() != null);

        assertEquals("update.no.do", noDo().getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Returns the first broadcast with action update.no.do that the application has sent so far,
     * or null if there is none; a null keeps the idleUntil condition false.
     */
    private static Intent noDo() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("update.no.do".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}

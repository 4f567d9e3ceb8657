/*
 * Logs in a new user, opens the template screen, waits for the grid to fill from the server, taps
 * the first template and checks that MyFileActivity is started with a filePath naming an existing
 * file that begins with the PDF header. Login runs first because it stores the passCode and user
 * in the shared preferences before the activity is built.
 */
package com.wk.mobilesign.activity.File;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.wk.mobilesign.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a new file from a server template. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTemplateActivityTest {

    @Test
    public void tappedTemplateIsDownloadedAndOpened() throws Exception {
        ServerUser.login();
        ChooseTemplateActivity a = Robolectric.buildActivity(ChooseTemplateActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The grid is found by position as the third child of the layout root, so a change in the
        // layout's child order breaks this cast.
        final GridView grid = (GridView) root.getChildAt(2);
        // The count stays zero until the template list's HTTP answer is handled on the main
        // looper; if it never arrives, getView below fails.
        ServerUser.idleUntil(() -> grid.getAdapter().getCount() > 0);

        View first = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(first, 0, 0);
        // Peeking leaves the intent queued, so the get on the next line still returns it.
        ServerUser.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("filePath"));
        assertTrue(pdf.getPath(), pdf.getName().equals("空白文档.pdf") && pdf.exists());
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(pdf)) {
            in.read(head);
        }
        // Every PDF starts with "%PDF-", so this proves the file holds the downloaded document and
        // not an error body.
        assertEquals("%PDF-", new String(head, "US-ASCII"));
    }
}

/*
 * Tests the group management screen, checking each outcome on the server. open builds a new
 * screen, waits for the expected row count and lays out the list so rows can be found. names
 * renders the server's groups as each name followed by its friend count. Add and rename go through
 * the name dialog, delete through the confirm dialog, and reordering through the screen's drag
 * callback, taken by reflection.
 */
package com.wk.mobilesign.activity.Friend;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.utils.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Managing friend groups: add, rename, reorder, delete (its friends go to the default group). */
@RunWith(RobolectricTestRunner.class)
public class GroupManagementActivityTest {
    private ServerUser user;
    private GroupManagementActivity screen;
    private RecyclerView list;

    @Before
    public void login() throws Exception {
        user = ServerUser.login();
    }

    /**
     * Each call builds a new activity and waits until the adapter shows exactly rows items. The
     * explicit measure and layout at 1080×1920 bind the row views; without them
     * findViewHolderForAdapterPosition returns null.
     */
    private void open(int rows) throws Exception {
        screen = Robolectric.buildActivity(GroupManagementActivity.class).setup().get();
        list = screen.findViewById(R.id.rv_group_management);
        ServerUser.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * The click time is cleared first, so the caller's tap on the row is not taken for a double
     * click.
     */
    private View row(int i, int view) {
        ServerUser.resetClick();
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(view);
    }

    /**
     * Example: the default group with no friends plus a new empty group 客户 gives "我的好友0客户0".
     */
    private String names() throws Exception {
        StringBuilder s = new StringBuilder();
        JSONArray groups = user.call("v1/friend/queryFriendByGroup").getJSONArray("data");
        for (int i = 0; i < groups.size(); i++) {
            s.append(groups.getJSONObject(i).getString("name")).append(groups.getJSONObject(i).getJSONArray("friends").size());
        }
        return s.toString();
    }

    /**
     * Takes the most recent AlertDialog, which holds both the name field and the confirm button.
     */
    private void nameDialog(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_item_add_group_name)).setText(name);
        ServerUser.resetClick();
        d.findViewById(R.id.tv_item_add_group_confirm).performClick();
    }

    @Test
    public void groupIsAddedAndRenamed() throws Exception {
        open(1);
        screen.findViewById(R.id.ll_group_management_add).performClick();
        nameDialog("客户");
        // A second screen waiting for two rows shows that the new group reached the server.
        open(2);
        assertEquals("我的好友0客户0", names());

        // Tapping a row's name opens the same name dialog, here to rename group 1.
        row(1, R.id.tv_item_group_management_name).performClick();
        nameDialog("大客户");
        // The rename answer arrives asynchronously, so the server is polled until it shows the new
        // name.
        ServerUser.idleUntil(() -> names().equals("我的好友0大客户0"));
        assertEquals("我的好友0大客户0", names());
    }

    @Test
    public void draggedGroupOrderIsSent() throws Exception {
        user.call("v1/friend/addFriendGroup", "name", "同事");
        open(2);
        // The drag callback is private, so reflection is the only way to drive it.
        Field f = GroupManagementActivity.class.getDeclaredField("callback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(screen);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // onMove followed by clearView stands for dragging row 0 onto row 1 and letting go.
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, first);
        // Advances the main looper's clock 600 ms, so any work posted with a delay in that span
        // runs before the server is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServerUser.idleUntil(() -> names().equals("同事0我的好友0"));
        assertEquals("同事0我的好友0", names());
    }

    @Test
    public void deletedGroupsFriendsMoveToTheDefaultGroup() throws Exception {
        user.call("v1/friend/addFriendGroup", "name", "同事");
        // Index 1 is the group just added; the default group is index 0.
        String id = user.call("v1/friend/queryFriendGroup").getJSONArray("data").getJSONObject(1).getString("id");
        user.call("v1/friend/addFriend", "phoneNum", "13800002222", "name", "李四", "groupId", id, "localHeaderImg", "icon_3");
        open(2);
        row(1, R.id.iv_item_group_management_delete).performClick();
        Field confirm = CustomDialog.class.getDeclaredField("tvConfirm");
        confirm.setAccessible(true);
        ((View) confirm.get(ShadowDialog.getLatestDialog())).performClick();
        // Only the default group remains, now holding 李四.
        ServerUser.idleUntil(() -> names().equals("我的好友1"));
        assertEquals("我的好友1", names());
    }
}

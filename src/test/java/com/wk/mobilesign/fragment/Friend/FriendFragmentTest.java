/*
 * Runs the friends fragment end to end against the server that ServerUser calls. A friend added
 * through the API must appear as the only child of group 0 in the expandable list. Deleting it
 * through the row's long-press popup and the confirm dialog must remove it on the server. The
 * fragment sits in a bare FragmentActivity, and because the list and the deletion complete
 * asynchronously, each stage waits with ServerUser.idleUntil before asserting.
 */
package com.wk.mobilesign.fragment.Friend;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.utils.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The friends tab: friends by group, and deleting one from its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {

    @Test
    public void listedFriendIsDeletedFromItsMenu() throws Exception {
        ServerUser user = ServerUser.login();
        // The friend is added before the fragment exists, so the first load already includes it;
        // the test then expects it as the single child of group 0.
        user.call("v1/friend/addFriend", "phoneNum", "13800004444", "name", "赵六", "groupId", "", "localHeaderImg", "icon_4");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendFragment()).commitNow();
        final ExpandableListView list = host.findViewById(R.id.elv_fragment_friend);
        // Waits for an adapter to be attached, taken here as the sign that the friend list has
        // loaded.
        ServerUser.idleUntil(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        // Builds the first friend's row straight from the adapter with no convert view, so its own
        // views and listeners can be used without laying out the list.
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.tv_item_friend_child_name)).getText().toString());
        row.findViewById(R.id.ll_item_friend_child).performLongClick();
        // The long press shows a PopupWindow, and the application shadow records the latest one,
        // which gives access to its delete item.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_item_friend_edit_pop_delete_friend).performClick();
        // tvConfirm is a private field of CustomDialog, so reflection is the only way to reach the
        // confirm button on the latest dialog shown.
        Field confirm = CustomDialog.class.getDeclaredField("tvConfirm");
        confirm.setAccessible(true);
        ((View) confirm.get(ShadowDialog.getLatestDialog())).performClick();

        // Deletion reaches the server asynchronously, so the API is polled until group 0 has no
        // friends; the assertion after it fails if the wait ended without that.
        ServerUser.idleUntil(() -> user.call("v1/friend/queryFriendByGroup").getJSONArray("data")
                .getJSONObject(0).getJSONArray("friends").isEmpty());
        assertEquals(0, user.call("v1/friend/queryFriendByGroup").getJSONArray("data")
                .getJSONObject(0).getJSONArray("friends").size());
    }
}

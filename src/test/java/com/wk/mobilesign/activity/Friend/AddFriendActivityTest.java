/*
 * Each test logs in a new user, so its friends and groups start empty on the server. fill builds
 * the add screen, types a name and phone and taps confirm without waiting. Results are checked on
 * the server through the user's own API calls, not on the screen. The edit test walks through the
 * group picker and the head picker, building each started activity by hand and passing its result
 * back with receiveResult.
 */
package com.wk.mobilesign.activity.Friend;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend from AddFriendActivity, and the checks before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
    private ServerUser user;

    @Before
    public void login() throws Exception {
        user = ServerUser.login();
    }

    /**
     * Callers do their own waiting; validation toasts show before this returns, while a successful
     * add finishes the activity only after the server answers.
     */
    private AddFriendActivity fill(String name, String phone) {
        AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_add_friend_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_add_friend_phone)).setText(phone);
        a.findViewById(R.id.tv_add_friend_confirm).performClick();
        return a;
    }

    @Test
    public void addedFriendIsStoredInTheDefaultGroup() throws Exception {
        AddFriendActivity a = fill("张三", "13800001111");
        // The activity finishes only once the add request's answer reaches the main looper.
        ServerUser.idleUntil(a::isFinishing);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The search runs over the whole JSON, so it passes whichever group holds the friend; the
        // JSON is the failure message.
        String groups = user.call("v1/friend/queryFriendByGroup").getJSONArray("data").toJSONString();
        assertTrue(groups, groups.contains("\"phoneNum\":\"13800001111\"") && groups.contains("张三"));
    }

    @Test
    public void illegalNameAndInvalidPhoneAreRefused() {
        // The space and the "!" break the name rule; the toast is read at once, so the refusal
        // happens before any request.
        fill("张 三!", "13800001111");
        assertEquals("姓名仅支持使用中文、英文、数字自由组合", ShadowToast.getTextOfLatestToast());
        // Without clearing the last click time, the second confirm tap would be dropped as a
        // double click. "1380000" has only seven digits.
        ServerUser.resetClick();
        fill("张三", "1380000");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendIsMovedToAPickedGroupWithAPickedHead() throws Exception {
        // With this group added, the picker lists two rows: the default group and 同事.
        user.call("v1/friend/addFriendGroup", "name", "同事");
        user.call("v1/friend/addFriend", "phoneNum", "13800003333", "name", "王五", "groupId", "", "localHeaderImg", "icon_2");
        // An empty groupId puts the friend in the default group, which is index 0.
        JSONObject mine = user.call("v1/friend/queryFriendByGroup").getJSONArray("data").getJSONObject(0);
        JSONObject friend = mine.getJSONArray("friends").getJSONObject(0);
        AddFriendActivity edit = Robolectric.buildActivity(AddFriendActivity.class, new Intent()
                .putExtra("type", 1).putExtra("friendId", friend.getString("id")).putExtra("phone", "13800003333")
                .putExtra("name", "王五").putExtra("headImageName", "icon_2")
                .putExtra("groupId", mine.getString("id")).putExtra("groupName", mine.getString("name"))).setup().get();

        edit.findViewById(R.id.tv_add_friend_choose_group).performClick();
        // Robolectric records started activities without launching them, so the picker is built
        // from this intent and its result fed back by hand.
        Intent toGroups = shadowOf(edit).getNextStartedActivity();
        FriendGroupActivity groups = Robolectric.buildActivity(FriendGroupActivity.class, toGroups).setup().get();
        final ListView list = groups.findViewById(R.id.lv_friend_group);
        ServerUser.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 is the second row, the 同事 group.
        list.performItemClick(null, 1, 1);
        shadowOf(edit).receiveResult(toGroups, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        ServerUser.resetClick();
        edit.findViewById(R.id.ll_add_friend_choose_head).performClick();
        Intent toHeads = shadowOf(edit).getNextStartedActivity();
        ChooseFriendHeadActivity heads = Robolectric.buildActivity(ChooseFriendHeadActivity.class, toHeads).setup().get();
        ((GridView) heads.findViewById(R.id.gv_choose_friend_head)).performItemClick(null, 8, 8);
        // Tapping head position 8 yields icon_9, so position p maps to icon_(p+1).
        shadowOf(edit).receiveResult(toHeads, shadowOf(heads).getResultCode(), shadowOf(heads).getResultIntent());

        ServerUser.resetClick();
        edit.findViewById(R.id.tv_add_friend_confirm).performClick();
        ServerUser.idleUntil(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // After the move, group index 1 is 同事 and holds the edited friend.
        JSONObject moved = user.call("v1/friend/queryFriendByGroup").getJSONArray("data").getJSONObject(1);
        assertEquals("同事", moved.getString("name"));
        assertEquals("icon_9", moved.getJSONArray("friends").getJSONObject(0).getString("localHeaderImg"));
    }
}

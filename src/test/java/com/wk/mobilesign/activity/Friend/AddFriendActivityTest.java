package com.wk.mobilesign.activity.Friend;

import android.widget.EditText;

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

/** Adding a friend from AddFriendActivity, and the checks before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
    private ServerUser user;

    @Before
    public void login() throws Exception {
        user = ServerUser.login();
    }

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
        ServerUser.idleUntil(a::isFinishing);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String groups = user.call("v1/friend/queryFriendByGroup").getJSONArray("data").toJSONString();
        assertTrue(groups, groups.contains("\"phoneNum\":\"13800001111\"") && groups.contains("张三"));
    }

    @Test
    public void illegalNameAndInvalidPhoneAreRefused() {
        fill("张 三!", "13800001111");
        assertEquals("姓名仅支持使用中文、英文、数字自由组合", ShadowToast.getTextOfLatestToast());
        ServerUser.resetClick();
        fill("张三", "1380000");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
    }
}

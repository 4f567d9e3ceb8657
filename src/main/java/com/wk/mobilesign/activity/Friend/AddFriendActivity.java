/*
 * Screen for adding a new friend or editing an existing one, chosen by the "type" intent extra (0
 * adds, 1 edits). initView binds the views and routes their clicks to onClick. initData fills the
 * form from the extras and picks an avatar. Child screens return an avatar, a phone contact or a
 * group through onActivityResult, which updates the shared fields headImageName, groupId and the
 * form. On confirm the input is validated and sent with passCode to the server; success broadcasts
 * a refresh and closes the screen.
 */
package com.wk.mobilesign.activity.Friend;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CircleImageView;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvPhoneBook, tvChooseGroup, tvConfirm;
    private EditText etName, etPhone;
    private ImageView ivBack;
    private LinearLayout llChooseHead;
    private CircleImageView ivHead;
    /**
     * Request codes that tell onActivityResult which child screen (avatar chooser, system
     * contacts, group list) is returning.
     */
    private static int CHOOSE_HEAD = 1000;
    private static int CODE_PHONE_BOOK = 1001;
    private static int CODE_CHOOSE_GROUP = 1002;
    /**
     * Stored pass code read from preferences in initData and passed with every add or update
     * request.
     */
    private String passCode = "";
    /**
     * 0 means add mode and 1 means edit mode; initData handles both, and any other value still
     * gets the edit title.
     */
    private int type = 0;
    /**
     * Stays empty in add mode; onClick sends an update instead of an add whenever this is
     * non-empty.
     */
    private String friendId = "";
    /**
     * "-1" marks that no group has been chosen; it is replaced by an empty string just before a
     * request.
     */
    private String groupId = "-1";
    /**
     * Mipmap resource name of the avatar, sent to the server and resolved to an image in initData.
     */
    private String headImageName = "icon_1";
    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_add_friend_title);
        llChooseHead = findViewById(R.id.ll_add_friend_choose_head);
        ivBack = findViewById(R.id.iv_add_friend_back);
        ivHead = findViewById(R.id.iv_add_friend_choose_head);
        tvPhoneBook = findViewById(R.id.tv_add_friend_phone_book);
        etName = findViewById(R.id.et_add_friend_name);
        etPhone = findViewById(R.id.et_add_friend_phone);
        tvChooseGroup = findViewById(R.id.tv_add_friend_choose_group);
        tvConfirm = findViewById(R.id.tv_add_friend_confirm);

        llChooseHead.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvPhoneBook.setOnClickListener(this);
        tvChooseGroup.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        passCode = SPUtils.getString("passCode", "");
        type = getIntent().getIntExtra("type", 0);
        // Add mode only pre-fills extras that are present, and moves the name cursor to the end of
        // the text.
        if (type==0){
            if (getIntent().hasExtra("phone")){
                etPhone.setText(getIntent().getStringExtra("phone"));
            }
            if (getIntent().hasExtra("name")){
                etName.setText(getIntent().getStringExtra("name"));
                etName.setSelection(getIntent().getStringExtra("name").length());
            }
        }else if (type==1){
            // Edit mode copies the friend's current values, so an unchanged form resubmits the
            // same data.
            friendId = getIntent().getStringExtra("friendId");
            etPhone.setText(getIntent().getStringExtra("phone"));
            etName.setText(getIntent().getStringExtra("name"));
            headImageName = getIntent().getStringExtra("headImageName");
            // A missing or empty avatar name falls back to "icon_1".
            if (headImageName == null||TextUtils.isEmpty(headImageName)){
                headImageName = "icon_1";
            }
            groupId = getIntent().getStringExtra("groupId");
            tvChooseGroup.setText(getIntent().getStringExtra("groupName"));
        }
        if (type==0){
            tvTitle.setText("添加好友");
            // New friends get a random avatar: a result of 7 gives "icon_7", and a result of -1
            // keeps the default name.
            int i = WKUtils.getRandom(1,44);
            if (i!=(-1)){
                headImageName = "icon_"+i;
            }
        }else {
            tvTitle.setText("编辑好友");
        }
        // getIdentifier returns 0 when no mipmap has that name, so the "icon_1" image is shown
        // instead.
        int id=getResources().getIdentifier(headImageName,"mipmap",getPackageName());
        if (id==0){
            id = R.mipmap.icon_1;
        }
        ivHead.setImageResource(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen returns no data, and the form is left unchanged.
        if (data==null){
            return;
        }
        if (requestCode ==CHOOSE_HEAD){
            // The avatar chooser returns both the resource id, which is shown, and the name, which
            // is kept for the request.
            int headImageId = data.getIntExtra("headImageId",0);
            headImageName = data.getStringExtra("headImageName");
            ivHead.setImageResource(headImageId);
        }else if (requestCode==CODE_PHONE_BOOK){
            // URI of the contact chosen in the system contact picker.
            Uri uri = data.getData();
            if (getPhoneContacts(uri)!=null){
                String[] contact = getPhoneContacts(uri);
                if (contact[1] != null) {
                    // Spaces are stripped so that "138 0013 8000" becomes "13800138000" before the
                    // later phone format check.
                    etPhone.setText(contact[1].replaceAll(" ", ""));
                }
                etName.setText(contact[0].replaceAll(" ", ""));
            }
        }else if (requestCode==CODE_CHOOSE_GROUP){
            groupId = data.getStringExtra("groupId");
            String groupName = data.getStringExtra("groupName");
            tvChooseGroup.setText(groupName);
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private String[] getPhoneContacts(Uri uri) {
        // Slot 0 holds the display name and slot 1 the first phone number, which stays null if the
        // contact has no number.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first row of the picked contact is read.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone numbers live in a separate table, so a second query filters it by the
            // contact's id; only its first row is used.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
        } else {
            // A null cursor gives null, and the caller then leaves the form unchanged.
            return null;
        }
        return contact;
    }

    @Override
    public int intiLayout() {
        // Layout resource that BaseActivity shows for this screen.
        return R.layout.activity_add_friend;
    }

    @Override
    public void onClick(View view) {
        //防止双击
        if (WKUtils.isFastClick()){
            return;
        }
        switch (view.getId()){
            case R.id.ll_add_friend_choose_head:
                startActivityForResult(new Intent(AddFriendActivity.this, ChooseFriendHeadActivity.class),CHOOSE_HEAD);
                break;
            case R.id.iv_add_friend_back:
                finish();
                break;
            case R.id.tv_add_friend_phone_book:
                //跳转到系统自带的联系人
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),CODE_PHONE_BOOK);
                break;
            case R.id.tv_add_friend_choose_group:
                startActivityForResult(new Intent(AddFriendActivity.this,FriendGroupActivity.class),CODE_CHOOSE_GROUP);
                break;
            case R.id.tv_add_friend_confirm:
                // Add or update is decided by whether friendId is set, not by the type extra.
                if (TextUtils.isEmpty(friendId)){
                    addFriend();
                }else {
                    updateFriend();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order (name empty, name characters, phone empty, phone format), and
     * the first failure shows a toast and stops.
     */
    private void addFriend(){
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (!WKUtils.isLegal(name)){
            Toast.makeText(this, "姓名仅支持使用中文、英文、数字自由组合", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (!WKUtils.isPhone(phone)){
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Changes the field itself, so a retry after a failed request also sends an empty group.
        if (groupId.equals("-1")){
            groupId = "";
        }
        SendRequest.addFriend(passCode, phone, name, groupId, headImageName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A response containing "html>" is treated as an error page rather than JSON and
                // is not parsed.
                if (result.contains("html>") || TextUtils.isEmpty(result)){
                    Toast.makeText(AddFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject resultJson = JSON.parseObject(result);
                // Status 0 means success: a refresh broadcast is sent for listening screens before
                // this one closes.
                if (resultJson.getIntValue("status") == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.refresh");
                    sendBroadcast(intent);
                    Toast.makeText(AddFriendActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Any other status shows the server's msg; the string concatenation turns a
                    // missing msg into the text "null".
                    Toast.makeText(AddFriendActivity.this, ""+resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Transport errors only log and show a network toast, leaving the form intact for
                // another try.
                Log.e("wkFailure", e.toString());
                Toast.makeText(AddFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs the same four checks as addFriend, then sends friendId so the server changes the
     * existing entry.
     */
    private void updateFriend(){
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (!WKUtils.isLegal(name)){
            Toast.makeText(this, "姓名仅支持使用中文、英文、数字自由组合", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (!WKUtils.isPhone(phone)){
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Same "-1" to empty conversion as in addFriend.
        if (groupId.equals("-1")){
            groupId = "";
        }
        // The callback works the same way as the one in addFriend; only the success text differs.
        SendRequest.updateFriend(passCode,friendId,phone,name,groupId,headImageName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>") || TextUtils.isEmpty(result)){
                    Toast.makeText(AddFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject resultJson = JSON.parseObject(result);
                // On success the same refresh broadcast is sent before the screen closes.
                if (resultJson.getIntValue("status") == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.SendToMeFileFragment.refresh");
                    sendBroadcast(intent);
                    Toast.makeText(AddFriendActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(AddFriendActivity.this, ""+resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Network failures leave the edited values in the form.
                Log.e("wkFailure", e.toString());
                Toast.makeText(AddFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

}

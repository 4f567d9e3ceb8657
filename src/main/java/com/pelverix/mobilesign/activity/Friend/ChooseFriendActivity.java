/*
 * Lets the user pick friends, shown in server-defined groups, and then share one file-bank entry
 * with them by one of three routes. initData reads the intent extras and finishes at once without
 * a fileBankId. It may also re-upload the local file when its MD5 differs from the stored hash.
 * Every onResume clears the selection and reloads the groups. Selection lives as "isChecked" flags
 * on the group and friend JSON objects, which the adapter, the click listeners and updateShow all
 * read and write. Send joins the chosen phone numbers and, depending on type, calls the share API,
 * opens the link screen, or fetches recipient certificates, encrypts the file on a worker thread
 * and passes the result to the handler, which opens the system share.
 */
package com.pelverix.mobilesign.activity.Friend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.pelverix.mobilesign.R;
import com.wk.mobilesign.activity.File.ShareFileUrlActivity;
import com.wk.mobilesign.activity.Friend.AddFriendActivity;
import com.wk.mobilesign.adapter.Friend.ChooseFriendAdapter;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.FileUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CircleImageView;
import com.wk.mobilesignaar.bean.MainBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFriendActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;
	private TextView tvNoData;
	private HorizontalScrollView hsvHeads;
	private LinearLayout llHeads;
	private LinearLayout llAddFriend;
	private ExpandableListView elvFriend;
	private TextView tvSend;
	
	/**
	 * Read from SPUtils in initData, defaulting to an empty string, and sent with every request
	 * this screen makes.
	 */
	private String passCode;
	private ProgressDialog pDialog;
	/**
	 * Holds only groups that have at least one friend; index i here lines up with index i in
	 * listChild.
	 */
	private JSONArray jsonArrayGroup;
	/**
	 * Entry i is the friends array of group i, so the group and child positions that the
	 * ExpandableListView reports index both lists directly.
	 */
	private List<JSONArray> listChild;
	/**
	 * Rebuilt by getCheckedFriend from the child flags, in group order and then child order; it
	 * holds the same JSONObject instances as listChild.
	 */
	private List<JSONObject> listSelect;//已选好友
	/**
	 * Built fresh on each send as a comma-separated list without a trailing comma; for example,
	 * two friends give "a,b".
	 */
	private StringBuilder phoneNums;
	
	//type 标记页面来源 0为分享文件，1为分享链接，2为分享密文文件
	private String fileBankId = ""; //文件库id
	private String extension = "";
	/**
	 * Stays 0 when the intent carries no "type" extra, so file sharing is the default route.
	 */
	private int type = 0;
	private String showName = "文件";
	/**
	 * Read from its own extra; it is separate from the filePath inside the "extension" JSON, which
	 * initData reads into a local variable of the same name.
	 */
	private String filePath = "";//如果是分享密文文件，就要传过来文件路径
	
	@Override
	public int intiLayout() {
		return R.layout.activity_choose_friend;
	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_choose_friend_back);
		tvNoData = (TextView) findViewById(R.id.tv_choose_friend_no_data);
		
		hsvHeads = (HorizontalScrollView) findViewById(R.id.hsv_choose_friend_heads);
		llHeads = (LinearLayout) findViewById(R.id.ll_choose_friend_heads);
		
		llAddFriend = (LinearLayout) findViewById(R.id.ll_choose_friend_add_friend);
		elvFriend = (ExpandableListView) findViewById(R.id.elv_choose_friend);
		
		tvSend = (TextView) findViewById(R.id.tv_choose_friend_send);
		
		ivBack.setOnClickListener(this);
		llAddFriend.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void initData() {
		createMyDialog("请稍候···");
		
		passCode = (String) SPUtils.getString("passCode", "");
		jsonArrayGroup = new JSONArray();
		listChild = new ArrayList<JSONArray>();
		listSelect = new ArrayList<JSONObject>();
		
		if(getIntent().hasExtra("fileBankId")){
			fileBankId = getIntent().getStringExtra("fileBankId");
		}
		
		// Without a file-bank id no route can work, so the activity finishes and the return skips
		// reading every other extra.
		if(TextUtils.isEmpty(fileBankId)){
			finish();
			Toast.makeText(this, "fileBankId为空", 1).show();
			return;
		}
		
		if(getIntent().hasExtra("extension")){
			extension = getIntent().getStringExtra("extension");
			Log.e("wk", "extension=="+extension);
			//进行比对文件库文件，如果文件有改变，就先更新到文件银行，再进行其他操作
			JSONObject jsonObject = JSON.parseObject(extension);
			String filePath = jsonObject.getString("filePath");
			String hash = jsonObject.getString("hash");
			String realName = jsonObject.getString("realName");
			
			//获取本地文件的hash
			String localFileHash = WKUtils.getFileMD5(filePath);
			// The upload name always gets ".pdf" appended; for example, realName "contract" is
			// uploaded as "contract.pdf".
			realName = realName + ".pdf";
			if(!hash.equals(localFileHash)){
				//如果不相等就需要上传
				Log.e("wk", "hash不同");
				// The upload runs asynchronously, so initData goes on reading extras without
				// waiting for it.
				uploadFileBank(fileBankId, localFileHash, filePath, realName);
			}
		}
		
		if(getIntent().hasExtra("type")){
			type = getIntent().getIntExtra("type", 0);
		}
		
		if(getIntent().hasExtra("showName")){
			showName = getIntent().getStringExtra("showName");
		}
		
		if(getIntent().hasExtra("filePath")){
			filePath = getIntent().getStringExtra("filePath");
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText("请稍候...");
		llHeads.removeAllViews();
		listSelect.clear();
		tvSend.setText("发送(" + listSelect.size() + ")");
		queryFriendByGroup();
	}
	
	@Override
	public void onClick(View v) {
		// Debounces rapid taps so one press cannot start two sends.
		if (WKUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.iv_choose_friend_back:
			finish();
			break;
		case R.id.ll_choose_friend_add_friend:
			startActivity(new Intent(ChooseFriendActivity.this, AddFriendActivity.class).putExtra("type", 0));
			break;
		case R.id.tv_choose_friend_send:
			// With nobody selected the button does nothing, and no progress dialog is shown.
			if (listSelect.size() == 0) {
				return;
			}
			showMyDialog();
			phoneNums = new StringBuilder();
			// The last number gets no comma; three friends p1, p2, p3 give "p1,p2,p3".
			for (int i = 0; i < listSelect.size(); i++) {
				if(i == listSelect.size() - 1){
					phoneNums.append(listSelect.get(i).getString("phoneNum"));
				}else{
					phoneNums.append(listSelect.get(i).getString("phoneNum")).append(",");
				}
			}
			Log.e("wk", "phoneNums=="+phoneNums.toString());
			
			if(type == 0){
				//分享文件
				sendFile();
			}else if(type == 1){
				//分享链接
				shareFileUrl();
			}else if(type == 2){
				//分享密文文件,这里需要先确定是密文文件还是明文文件
				if(CryptFormatUtils.isFormat(new File(filePath))){
					shareFileMiwen(fileBankId);
				}else{
					ShowSystemShareDialogWithName(filePath,fileBankId,showName);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows its own non-cancelable spinner, separate from the dialog created in initData; the
	 * server reply is only logged, and the dialog closes on both success and failure.
	 */
	private void uploadFileBank(String flag_oldsign,String flag_oldhash,String filePath,String realName){
		pDialog = new ProgressDialog(ChooseFriendActivity.this);
		pDialog.setMessage("请稍候···");
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
		
		String fileBankLogId = (String) SPUtils.getString("fileBankLogId","");
		// The upload type is always sent as "1".
		String tyle = "1";
		
		SendRequest.uploadFileBank(passCode, flag_oldhash, filePath, flag_oldsign, fileBankLogId, realName, tyle, new MOkCallBack(){

			@Override
			public void onSuccess(String content) {
				pDialog.cancel();
				Log.e("wkSuccess", content);
				
			}

			@Override
			public void onFailure(Throwable e) {
				pDialog.cancel();
				Log.e("wkFailure", e.toString());
				
			}
			
		});
	}
	
	private void queryFriendByGroup(){
		SendRequest.queryFriendByGroup(passCode, new MOkCallBack() {
			
			@Override
			public void onSuccess(String content) {
				Log.e("wkSuccess", content);
				
				// A body that contains an HTML tag, or an empty body, counts as a failed fetch
				// instead of JSON.
				if(content.contains("html>") || TextUtils.isEmpty(content)){
					tvNoData.setVisibility(View.VISIBLE);
					tvNoData.setText("获取失败");
					return;
				}
				
				JSONObject jsonObject = JSON.parseObject(content);
				int status = jsonObject.getIntValue("status");
				// Status 0 means success; any other status shows the failure text.
				if(status == 0){
					//请求成功
					JSONArray jsonArrayData = jsonObject.getJSONArray("data");
					
					/**先把好友数大于0的分组筛选出来，给默认未选中*/
					jsonArrayGroup.clear();
					// Groups with a missing or empty friends array are dropped, so every shown
					// group has at least one child.
					for (int i = 0; i < jsonArrayData.size(); i++) {
						if(jsonArrayData.getJSONObject(i).getJSONArray("friends") != null &&
								jsonArrayData.getJSONObject(i).getJSONArray("friends").size() > 0){
							jsonArrayGroup.add(jsonArrayData.getJSONObject(i));
						}
					}
					
					// Fresh server data carries no selection, so every group and friend starts
					// unchecked.
					for (int i = 0; i < jsonArrayGroup.size(); i++) {
						jsonArrayGroup.getJSONObject(i).put("isChecked", false);
					}
					
					if(jsonArrayGroup.size() > 0){
						listChild.clear();
						for (int i = 0; i < jsonArrayGroup.size(); i++) {
							listChild.add(jsonArrayGroup.getJSONObject(i).getJSONArray("friends"));
						}
						
						for (int i = 0; i < listChild.size(); i++) {
							JSONArray childArray = listChild.get(i);
							for (int j = 0; j < childArray.size(); j++) {
								childArray.getJSONObject(j).put("isChecked", false);
							}
						}
						
						// A new adapter, with new listeners, replaces the previous one on every
						// load; the listeners capture this adapter so they can refresh it.
						ChooseFriendAdapter adapter = new ChooseFriendAdapter(ChooseFriendActivity.this, jsonArrayGroup, listChild);
						elvFriend.setAdapter(adapter);
						// Safe to call because this branch runs only when at least one group
						// exists.
						elvFriend.expandGroup(0);
						
						adapter.setGroupCheckBoxClickListener(new ChooseFriendAdapter.OnGroupCheckBoxClickListener(){

							@Override
							public void onGroupCheckBoxClick(int index) {
								
								// The group checkbox sets the group and all of its friends to one
								// value; for example, tapping an unchecked group of three friends
								// checks all three, and updateShow then shows a count of 3.
								if (jsonArrayGroup.getJSONObject(index).getBoolean("isChecked")) {
									jsonArrayGroup.getJSONObject(index).put("isChecked", false);
									for (int i = 0; i < listChild.get(index).size(); i++) {
										for (int j = 0; j < listChild.get(index).size(); j++) {
											listChild.get(index).getJSONObject(j).put("isChecked", false);
										}
									}
								} else {
									jsonArrayGroup.getJSONObject(index).put("isChecked", true);
									for (int i = 0; i < listChild.get(index).size(); i++) {
										for (int j = 0; j < listChild.get(index).size(); j++) {
											listChild.get(index).getJSONObject(j).put("isChecked", true);
										}
									}
								}
								adapter.notifyDataSetChanged();
								updateShow();//更新头像显示
								
							}
							
						});
						
						adapter.setGroupExpandListener(new ChooseFriendAdapter.OnGroupExpandListener(){

							@Override
							public void onGroupExpand(int index) {
								
								// The adapter's header tap toggles the group between expanded and
								// collapsed.
								if (elvFriend.isGroupExpanded(index)) {
									elvFriend.collapseGroup(index);
								} else {
									elvFriend.expandGroup(index);
								}
								
							}
							
						});
						
						elvFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
								
								// Checking a friend marks the group checked only if every sibling
								// is now checked; unchecking any friend always clears the group
								// flag.
								if (!listChild.get(groupPosition).getJSONObject(childPosition).getBoolean("isChecked")) {
									listChild.get(groupPosition).getJSONObject(childPosition).put("isChecked", true);
									// Example: a group of two with one already checked; checking
									// the other leaves isAllCheck at 1, so the group becomes
									// checked.
									int isAllCheck = 1;
									for (int j = 0; j < listChild.get(groupPosition).size(); j++) {
										if (!listChild.get(groupPosition).getJSONObject(j).getBoolean("isChecked")) {
											isAllCheck = 0;
											break;
										}
									}
									
									if (isAllCheck == 1) {
										jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", true);
									} else {
										jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", false);
									}
								} else {
									listChild.get(groupPosition).getJSONObject(childPosition).put("isChecked", false);
									jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", false);
								}
								
								adapter.notifyDataSetChanged();
								updateShow();//更新头像显示
								
								// Returning true tells the list that the click was handled here.
								return true;
							}
							
						});
						
						tvNoData.setVisibility(View.GONE);
					}else{
						tvNoData.setVisibility(View.VISIBLE);
						tvNoData.setText("暂无好友");
					}
					
				}else{
					tvNoData.setVisibility(View.VISIBLE);
					tvNoData.setText("获取失败");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e("wkFailure", e.toString());
				tvNoData.setVisibility(View.VISIBLE);
				tvNoData.setText("获取失败");
			}
		});
	}
	
	/**获取已选好友*/
	private void getCheckedFriend(){
		// Clears first so that a rebuild never keeps stale entries; a friend object that appears
		// in two groups is added once for each group in which it is checked.
		listSelect.clear();
		for (int i = 0; i < listChild.size(); i++) {
			JSONArray childArray = listChild.get(i);
			for (int j = 0; j < childArray.size(); j++) {
				if (childArray.getJSONObject(j).getBoolean("isChecked")) {
					listSelect.add(childArray.getJSONObject(j));
				}
			}
		}
	}
	
	/**更改头像显示*/
	private void updateShow(){
		getCheckedFriend();
		tvSend.setText("发送(" + listSelect.size() + ")");
		llHeads.removeAllViews();
		for (int i = 0; i < listSelect.size(); i++) {
			// localHeaderImg names a mipmap resource; a null or empty name, or a name that
			// getIdentifier cannot resolve (it returns 0), falls back to icon_1.
			String heanderimg = (String) listSelect.get(i).getString("localHeaderImg");
			int imgId = R.mipmap.icon_1;
			if(heanderimg != null && !TextUtils.isEmpty(heanderimg)){
				int resId = getResources().getIdentifier(heanderimg, "mipmap", getPackageName());
				if(resId != 0){
					imgId = resId;
				}
			}
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_choose_friend_top_heads, null);
			CircleImageView headView = item.findViewById(R.id.iv_item_choose_friend_top_heads);
			TextView name = item.findViewById(R.id.tv_item_choose_friend_top_heads_name);
			headView.setImageResource(imgId);
			name.setText(listSelect.get(i).getString("name"));
			llHeads.addView(item);
		}
		
		// Posting defers the scroll until after layout, so getWidth reflects the heads just added
		// and the strip scrolls to the newest one.
		hsvHeads.post(new Runnable(){

			@Override
			public void run() {
				hsvHeads.smoothScrollTo(llHeads.getWidth(), 0);
			}
			
		});
	}
	
	/**文件分享*/
	private void sendFile(){
		// The dialog is hidden on both outcomes; on status 0 a "com.file.share" broadcast is sent
		// before the screen finishes, and on any other status the server's msg is shown.
		SendRequest.shareFile(passCode, fileBankId, phoneNums.toString(), new MOkCallBack() {
			
			@Override
			public void onSuccess(String content) {
				hideMyDialog();
				Log.e("wkSuccess", content);
				
				if(content.contains("html>") || TextUtils.isEmpty(content)){
					Toast.makeText(ChooseFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
					return;
				}
				
				MainBean bean = JSON.parseObject(content, MainBean.class);
				if(bean.getStatus() == 0){
					//分享成功
					Intent intent = new Intent();
					intent.setAction("com.file.share");
					sendBroadcast(intent);
					Toast.makeText(ChooseFriendActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					finish();
				}else{
					//分享失败
					Toast.makeText(ChooseFriendActivity.this, ""+bean.getMsg(), Toast.LENGTH_LONG).show();
				}
				
			}
			
			@Override
			public void onFailure(Throwable e) {
				hideMyDialog();
				Log.e("wkFailure", e.toString());
				Toast.makeText(ChooseFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**链接分享*/
	private void shareFileUrl(){
		// Hands the joined phone numbers to ShareFileUrlActivity with isNeedPhone set, then closes
		// this screen.
		startActivity(new Intent(ChooseFriendActivity.this, ShareFileUrlActivity.class)
				.putExtra("fileBankId", fileBankId)
				.putExtra("isNeedPhone", true)
				.putExtra("showName", showName)
				.putExtra("phoneNums", phoneNums.toString()));
		finish();
	}
	
	/**密文文件分享*/
	private void shareFileMiwen(String fileBankId){
		SendRequest.shareFileToFriend(passCode, phoneNums.toString(),1, fileBankId, new MOkCallBack() {
			@Override
			public void onSuccess(String content) {
				hideMyDialog();
				Log.e("wkSuccess", content);

				if (content.contains("html>") || TextUtils.isEmpty(content)) {
					Toast.makeText(ChooseFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
					return;
				}

				JSONObject jsonObject = JSON.parseObject(content);
				int status = jsonObject.getIntValue("status");
				if (status == 0) {
					//获取编码后的证书
					List<Cert> certMålist = new ArrayList<Cert>();
					List<String> tempCertList = new ArrayList<String>();
					
					//挑选出来的联系人
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					for (int i = 0; i < listSelect.size(); i++) {
						//解析每一个证书
						String cert = jsonObject2.getString(listSelect.get(i).getString("phoneNum"));
						if(cert.contains(",")){
							String[] certs = cert.split(",");
							for (int j = 0; j < certs.length; j++) {
								tempCertList.add(certs[j]);
							}
						}else{
							tempCertList.add(cert);
						}
					}

					// Each string is parsed into a new Cert; a parse failure is only logged, so
					// that string produces no Cert.
					for (int i = 0; i < tempCertList.size(); i++) {
						try {
							Cert cert = ObjectFactory.getInstance(ChooseFriendActivity.this).createCert();
							cert.parse(tempCertList.get(i));

							Log.e("hhhh",cert.getSerialNumber().toString());
							certMålist.add(cert);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Encryption starts only if every certificate string parsed; for example,
					// three strings with two parsed Certs show the parse-error toast instead.
					if(tempCertList.size() == certMålist.size()){
						//解析成功
						Cert encryptCert = CertUtil.getEncryptCert(ChooseFriendActivity.this);
						File originFile = new File(filePath);
						WKUtils.createFile();
						// The output path depends only on showName, under the
						// yizhengqian/temporary folder of external storage.
						String encryptPath = Environment.getExternalStorageDirectory().getAbsolutePath()
								+File.separator+"yizhengqian"+File.separator+"temporary"+File.separator+showName+".pdf";
						// Encryption runs off the main thread; success or failure is packed into a
						// JSON string and sent to the handler with what = 0.
						new Thread(new Runnable(){

							@Override
							public void run() {
								Looper.prepare();
								JSONObject tempJsonObject = new JSONObject();
								Message msg = new Message();
								msg.what = 0;
								try {
									CryptFormatUtils.genFile2(encryptCert, originFile, encryptPath, certMålist,false);
									tempJsonObject.put("isSuccess", true);
									tempJsonObject.put("filePath", encryptPath);
									tempJsonObject.put("fileId", fileBankId);
									msg.obj = tempJsonObject.toString();
									handler.sendMessage(msg);
								} catch (Exception e) {
									Log.e("wkException",e.toString());
									tempJsonObject.put("isSuccess", false);
									tempJsonObject.put("msg", e.toString());
									msg.obj = tempJsonObject.toString();
									handler.sendMessage(msg);
								}
								Looper.myLooper().quit();
								Looper.loop();
							}
							
						}).start();
						
					}else{
						Toast.makeText(ChooseFriendActivity.this, "证书解析异常", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChooseFriendActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				hideMyDialog();
				Log.e("wkFailure", e.toString());
				Toast.makeText(ChooseFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**接收加密结果，成功后调起分享*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 0) {
				JSONObject resultObj = JSON.parseObject((String)msg.obj);
				// On success the encrypted file's path and the file id go to the share step; on
				// failure the exception text is shown.
				if (resultObj.getBoolean("isSuccess")) {
					//加密成功
					String filePath = resultObj.getString("filePath");
					String fileId = resultObj.getString("fileId");
					ShowSystemShareDialog(filePath,fileId);
				}else {
					Toast.makeText(ChooseFriendActivity.this,resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private void ShowSystemShareDialog(String localFilePath,String fileId) {
		
		// Shares the local file through WKUtils, records the file id on the application object,
		// then closes this screen.
		WKUtils.shareFile2WX(ChooseFriendActivity.this, localFilePath,fileId);
		((MyApplication)getApplication()).setShareFileIds(fileId);
		finish();
		
	}

	/**@param showName 显示的名字
	 * @param filePath 需要分享的文件路径  
	 * */
	private void ShowSystemShareDialogWithName(String filePath, String fileId,String showName) {
		
		// FileUtils.copyFile copies the plain file under the display name, and that copy is what
		// gets shared, so the recipient sees showName and not the stored file name.
		WKUtils.shareFile2WXWithName(ChooseFriendActivity.this, FileUtils.copyFile(filePath,showName),showName);
		((MyApplication)getApplication()).setShareFileIds(fileId);
		finish();
	}
}

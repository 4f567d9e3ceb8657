/*
 * A selection dialog sits at the bottom of the screen at full width and shows seals in a
 * three-column grid under one of three tabs. The tabs are personal seals filtered by certificate
 * given name, organization seals matched by serial number against the supplied beans, and
 * handwritten pictures fetched by an HTTP POST. Each load runs asynchronously, and `currentTag`
 * records the selected tab, so a result that arrives for a tab no longer selected is dropped.
 * Tapping an item passes it to `OnSealListItemClick` and closes the dialog. A tap on the position
 * equal to the list size instead asks `GetSealByCert` to create a seal from the matching
 * certificate.
 */
package com.pelverix.pdf.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.PicRecycleAdapter;
import com.pelverix.pdf.reader.adapter.SealRecycleAdapter;
import com.pelverix.pdf.reader.beans.PicSealBean;
import com.pelverix.pdf.reader.beans.SealAndPwdBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 印章选择对话框
 * 
 */
public class yzqSealRecycleDialog extends Dialog implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Owning activity; used for the grid layout managers and handed to `GetSealByCert`.
	 */
	private Activity mContext;
	private ImageView mClose;

	private RecyclerView recyclerView;
	private EmptyLayout mEmptyLayout;
	
	
	private RadioGroup rg_sign;
	private RadioButton rb_org_sign;
	private RadioButton rb_write;
	private SealRecycleAdapter recycleAdapter;
	private PicRecycleAdapter picAdapter;

	/**
	 * Passed to both adapters; the organization grid also uses it to decide whether a position
	 * past the seals is handled as a create request.
	 */
	private boolean isadd;
	/**
	 * Either one certificate given name or several names joined by commas; personal seals are
	 * filtered by it.
	 */
	private String certG;
	/**
	 * Sent as the `passCode` form field; when null, `onCreate` hides the handwriting tab.
	 */
	private String passcode;
	private String downurl;


	/**
	 * Certificate found by given name for seal creation; no shown code sets it back to null, so a
	 * match found on one click is kept for later clicks.
	 */
	PDFCert pcert;

	private OnQuickOptionformClick mListener;

	/**
	 * Selected tab: 0 for personal seals, 1 for organization seals, 2 for handwriting; every load
	 * callback compares its own tab against this.
	 */
	private int currentTag = 0;
	private List<SealAndPwdBean> beans = new ArrayList<SealAndPwdBean>();


	/**
	 * Inflates the layout, binds the views, starts the close-icon animation and registers the
	 * listeners.
	 */
	@SuppressLint("InflateParams")
	private yzqSealRecycleDialog(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;

		if (context instanceof Activity) {
			setOwnerActivity(context);
		}

		View view = getLayoutInflater().inflate(R.layout.dialog_quick_option_yzq, null);
		rg_sign = (RadioGroup) view.findViewById(R.id.rg_sign_type);
		rb_org_sign = (RadioButton) view.findViewById(R.id.rb_org_sign);
		rb_write = (RadioButton) view.findViewById(R.id.rb_per_write);
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.loading_layout);
		rg_sign.setOnCheckedChangeListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.gv_quick_option_list);
		mClose = (ImageView) view.findViewById(R.id.iv_close);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.quick_option_close);
		animation.setInterpolator(new LinearInterpolator());
		mClose.startAnimation(animation);
		mClose.setOnClickListener(this);
		// Android requires window features to be requested before the content view is set, which
		// is why this comes before `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Any touch that reaches the root view without being consumed by a child closes the
		// dialog.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

		super.setContentView(view);
	}

	/**
	 * Builds the dialog without inflating the layout or binding any view.
	 */
	private yzqSealRecycleDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		if (context instanceof Activity) {
			setOwnerActivity(context);
		}
	}

	private OnSealListItemClick mSealListListener = null;
	public void setOnSealListItemClickListener(OnSealListItemClick listener) {
		mSealListListener = listener;
	}

	/**
	 * `currentTag` is set before the load starts, so the load's completion check compares against
	 * the newly selected tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_per_sign) {
			currentTag = 0;
			loadSealData(certG);	
		}else if (checkedId == R.id.rb_org_sign) {
			currentTag = 1;
			loadSealData(beans);
		}else if (checkedId == R.id.rb_per_write) {
			currentTag = 2;
			loadSealData(certG,passcode,downurl);
		}
	}

	/**
	 * Asks `PDFApplication` to load seals for `certG`. On success, the result is read back through
	 * `PDFApplication.getSealList()` inside `showGridViewSealList`.
	 */
	private void loadSealData(final String certG) {
		PDFApplication.asyncLoadSeals(certG,new PDFApplication.AsyncTaskListener() {
			@Override
			public void onExecutePre() {
				recyclerView.setVisibility(View.GONE);
				mEmptyLayout.setErrorType(2);
			}

			@Override
			public void onExecuteSuccess() {
				if (currentTag == 0) {
					showGridViewSealList(certG);
				}
			}

			@Override
			public void onExecuteFail(PDFException ex) {
				// The grid is hidden even when the tab has changed; only the empty-layout message
				// depends on the tab.
				recyclerView.setVisibility(View.INVISIBLE);
				if (currentTag == 0) {
					// Error code 3 shows the exception's own message with error type 1; any other
					// code uses error type 0.
					if (3 == ex.getErrorCode()) {
						mEmptyLayout.setNoDataContent(ex.getErrorMessage());
						mEmptyLayout.setErrorType(1);
					} else {
						mEmptyLayout.setErrorType(0);
					}
				}
			}
		});
	}
	
	/**
	 * Runs the POST on a background thread; `onPostExecute` then parses the response on the UI
	 * thread.
	 */
	private void loadSealData(final String certG,final String passcode,final String downurl) {
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("passCode", passcode);
				String defre = HttpPostCookieUtil.getHttp().postRequset(getContext(), downurl, maps);
				return defre;
			}
			@Override
			protected void onPreExecute() {
				recyclerView.setVisibility(View.GONE);
				mEmptyLayout.setErrorType(2);
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The result is ignored if the user left the handwriting tab while the request was
				// running.
				if (currentTag == 2) {
					com.alibaba.fastjson.JSONObject response = null;
					try {
						// A `RuntimeException` from parsing is logged and leaves `response` null,
						// which leads to the fixed network message below.
						response = JSON.parseObject(result);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					if (response != null) {
						// Status "0" means the `data` field is parsed as an array of
						// `PicSealBean`; for any other status, the status string itself becomes
						// the no-data text.
						if (response.getString("status").equals("0")) {
							List<PicSealBean> pic = JSON.parseArray(response.getString("data"),PicSealBean.class);
							showGridViewPicList(pic);
								
						}else  {
							recyclerView.setVisibility(View.INVISIBLE);
							mEmptyLayout.setNoDataContent(response.getString("status"));
							mEmptyLayout.setErrorType(1);
						} 
					}else {
						recyclerView.setVisibility(View.INVISIBLE);
						mEmptyLayout.setNoDataContent("网络异常");
						mEmptyLayout.setErrorType(1);
					} 
				}
				
			}
		}.execute();
	}
	
	/**
	 * Loads every seal without a certificate filter; the beans are used to filter them only after
	 * success.
	 */
	private void loadSealData(final List<SealAndPwdBean> beans) {
		PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
			@Override
			public void onExecutePre() {
				recyclerView.setVisibility(View.GONE);
				mEmptyLayout.setErrorType(2);
			}

			@Override
			public void onExecuteSuccess() {
				if (currentTag == 1) {
					showGridViewSealList(beans);
				}
			}

			@Override
			public void onExecuteFail(PDFException ex) {
				recyclerView.setVisibility(View.INVISIBLE);
				if (currentTag == 1) {
					if (3 == ex.getErrorCode()) {
						mEmptyLayout.setNoDataContent(ex.getErrorMessage());
						mEmptyLayout.setErrorType(1);
					} else {
						mEmptyLayout.setErrorType(0);
					}
				}
			}
		});
	}

	/**
	 * Reverses the list in place, so the adapter and the click handler share the same order. For
	 * example, a server order of A, B, C is shown as C, B, A, and position 0 gives C. An empty
	 * list shows the no-seal message with error type 3.
	 */
	private void showGridViewPicList(final List<PicSealBean> pic){
		Collections.reverse(pic);
		if (pic.size()!=0) {
			recyclerView.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(4);
			picAdapter = new PicRecycleAdapter(getContext(), pic, isadd);
			recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
			recyclerView.setAdapter(picAdapter);
			picAdapter.setOnItemClickListener(new PicRecycleAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int pos) {
					PicSealBean bean = pic.get(pos);
					if (bean != null && mSealListListener != null) {
						mSealListListener.OnPicClick(bean);
					}
					dismiss();
				}
			});
		} else {
			mEmptyLayout.setNoDataContent("没有可用的印章, 请安装印章后重试");
			mEmptyLayout.setErrorType(3);
		}
	}
	
	/**
	 * A comma-separated `certG` is split and scanned name by name. For "X,Y", seals bound to X are
	 * collected before those bound to Y. A name repeated in `certG` adds its seals twice.
	 */
	private void showGridViewSealList(final String certG) {
		List<IPDFSeal> sealList = PDFApplication.getSealList();
		final List<IPDFSeal> list = new ArrayList<>();
		final List<IPDFSeal> sealList1 = new ArrayList<>();
		if(certG.contains(",")){
			String[] str = certG.split(",");
			for(int i =0 ;i<str.length;i++){
				for (IPDFSeal seal : sealList) {
					try {
							if (seal.getBindingCert().getCertGivenName().equals(str[i])) {
								list.add(seal);
							}
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			for (IPDFSeal seal : sealList) {
				try {
					if(seal.getBindingCert().getCertGivenName().equals(certG)){
						list.add(seal);
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
		sealList1.addAll(list);

		// After the reversal, "X,Y" shows Y's seals first.
		Collections.reverse(sealList1);
		if (sealList1.size()!=0) {
			recyclerView.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(4);
			recycleAdapter = new SealRecycleAdapter(getContext(), sealList1, isadd);
			recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
			recyclerView.setAdapter(recycleAdapter);
			recycleAdapter.setOnItemClickListener(new SealRecycleAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int pos) { 
					// Positions inside the list select a seal; a position equal to the list size
					// requests a new seal.
					if(pos < sealList1.size()){
						IPDFSeal seal = sealList1.get(pos);
						if (seal != null && mSealListListener != null) {
							mSealListListener.OnSealClick(seal);
						} 
					}else if (pos == sealList1.size()) {
						// 列表末尾的添加项：按证书制作印章
						List<IPDFCert> certList = PDFApplication.getCertList();
						// Compares each certificate's given name with the whole `certG` string,
						// not with the split names.
						for (int i = 0; i < certList.size(); i++) {
							IPDFCert cert = certList.get(i);
							if (cert.getCertGivenName().equals(certG)) {
								pcert = (PDFCert) cert;
								break;
							}
						}
						
						if(pcert != null){
							// The payload carries the certificate as Base64, an empty `sealB64`
							// and user type "0"; the organization path sends "1".
							org.json.JSONObject obj = new org.json.JSONObject();
							try {
								obj.put("certB64", pcert.getCertBase64());
								obj.put("sealB64", "");
								obj.put("userType", "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String object = obj.toString();
							GetSealByCert getSealByCert = new GetSealByCert(mContext);
							getSealByCert.CreateSeal(object, new ISealCreateListener() {
								
								@Override
								public void onSealCreateSuccess(String message) {
									
								}
								
								@Override
								public void onSealCreateFailed(String message) {
									
								}
							});
						}else{
							AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
						}
					}
					// The dialog closes after every tap, including a create request, which then
					// continues through `GetSealByCert` with the activity.
					dismiss();
				}
			});
		} else {
			mEmptyLayout.setNoDataContent("没有可用的印章, 请安装印章后重试");
			mEmptyLayout.setErrorType(3);
		}
	}

	/**
	 * Filters by matching each bean's seal serial number. Beans are the outer loop, so the grid
	 * follows the beans' order, and nothing is reversed here.
	 */
	private void showGridViewSealList(final List<SealAndPwdBean> list) {
		List<IPDFSeal> sealList = PDFApplication.getSealList();
    	final List<IPDFSeal> sealList1 = new ArrayList<IPDFSeal>();
    	
    	for (SealAndPwdBean bean : list) {
    			for (IPDFSeal seal : sealList) {
    				if(seal.getSerialNumber().equals(bean.getSealSN())){
    					sealList1.add(seal);
    				}
    			}
		}
		if (sealList1.size()!=0) {
			recyclerView.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(4);
			recycleAdapter = new SealRecycleAdapter(getContext(), sealList1, isadd);
	        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
	        recyclerView.setAdapter(recycleAdapter);
			recycleAdapter.setOnItemClickListener(new SealRecycleAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int pos) { 
					// Without `isadd`, every position is treated directly as an index into the
					// seal list.
					if(!isadd){
						IPDFSeal seal = sealList1.get(pos);
						if (seal != null && mSealListListener != null) {
							mSealListListener.OnSealClick(seal);
						} 
					} else {
						if(pos < sealList1.size()){
							IPDFSeal seal = sealList1.get(pos);
							if (seal != null && mSealListListener != null) {
								mSealListListener.OnSealClick(seal);
							} 
						}else if (pos == sealList1.size()) { 
							// 列表末尾的添加项：按证书制作单位印章
							List<IPDFCert> certList = PDFApplication.getCertList();
							for (int i = 0; i < certList.size(); i++) {
								IPDFCert cert = certList.get(i);
								if (cert.getCertGivenName().equals(certG)) {
									pcert = (PDFCert) cert;
									break;
								}
							}
							
							if(pcert != null){
								org.json.JSONObject obj = new org.json.JSONObject();
								try {
									obj.put("certB64", pcert.getCertBase64());
									obj.put("sealB64", "");
									obj.put("userType", "1");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String object = obj.toString();
								
								GetSealByCert getSealByCert = new GetSealByCert(mContext);
								getSealByCert.CreateSeal(object, new ISealCreateListener() {
									
									@Override
									public void onSealCreateSuccess(String message) {
										
									}
									
									@Override
									public void onSealCreateFailed(String message) {
										
									}
								});
							}else{
								AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
							}
						}
					}
					dismiss();
				}
			});
		} else {
			// This empty-list message differs from the personal one: it asks the user to get
			// authorization first.
			mEmptyLayout.setNoDataContent("没有可用的印章, 请先获取授权后重试");
			mEmptyLayout.setErrorType(3);
		}
	}
	
	
	/**
	 * Chains to the theme constructor to build the views, then stores the arguments. `onCreate`
	 * reads them, so they are all in place before the dialog is shown.
	 */
	public yzqSealRecycleDialog(Activity context,List<SealAndPwdBean> beans,String certG,String type,String passcode,String downurl, boolean isadd) {
		this(context, R.style.quick_option_dialog);
		this.certG = certG;
		this.type = type;
		this.beans = beans;
		this.passcode = passcode;
		this.downurl = downurl;
		this.isadd = isadd;
	}

	/**
	 * Expected to be "0" or "1"; any other value makes `onCreate` skip loading entirely.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Places the window at the bottom and stretches it to the display width.
		getWindow().setGravity(Gravity.BOTTOM);
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);

		// A non-null `passcode` keeps the handwriting tab, and `type` then only toggles the
		// organization tab. A null `passcode` hides handwriting, and `type` toggles the whole
		// group. Every path starts with the personal load, which matches the initial `currentTag`
		// of 0.
		if (passcode != null) {
			if (type.equals("0")) {
				rb_org_sign.setVisibility(View.VISIBLE);
				loadSealData(certG);
			}else if (type.equals("1")) {
				rb_org_sign.setVisibility(View.GONE);
				loadSealData(certG);
			}
		}else {
			rb_write.setVisibility(View.GONE);
			if (type.equals("0")) {
				rg_sign.setVisibility(View.VISIBLE);
				loadSealData(certG);
			}else if (type.equals("1")) {
				rg_sign.setVisibility(View.GONE);
				loadSealData(certG);
			}
		}
		
	}

	public void setOnQuickOptionformClickListener(OnQuickOptionformClick listener) {
		this.mListener = listener;
	}

	/**
	 * The close icon is the only view given this listener in the shown code. Its id goes to
	 * `mListener` before the dialog closes.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close) {
			dismiss();
		}
		if (this.mListener != null) {
			this.mListener.onQuickOptionClick(id);
		}
		dismiss();
	}

	/**
	 * Cancels any seal load still running in `PDFApplication` when the dialog stops; the
	 * handwriting `AsyncTask` is not touched here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		PDFApplication.asyncLoadSealsCancel();
	}

	public interface OnQuickOptionformClick {
		void onQuickOptionClick(int actionId);
	}

	/**
	 * `OnPicClick` receives handwriting pictures, and `OnSealClick` receives both personal and
	 * organization seals.
	 */
	public interface OnSealListItemClick {
		void OnPicClick(PicSealBean pic);
		void OnSealClick(IPDFSeal seal);
	}
	
}

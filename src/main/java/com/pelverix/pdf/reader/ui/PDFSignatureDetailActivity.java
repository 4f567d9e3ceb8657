/*
 * Shows the detailed verification result of one signature in a PDF: the page and index arrive as
 * intent extras, the signature is fetched and verified on an AsyncTask, and the UI thread then
 * fills the screen. The results appear on a two-screen ScrollLayout. Screen 0 is a catalog with
 * one row per verification category. Screen 1 holds two lists: the per-item statuses of the chosen
 * category and extra info about the seal, signer host, certificate or document. mCurrentScreen
 * tracks which screen is shown, so onBackPressed can return from detail to catalog before leaving
 * the activity.
 */
package com.pelverix.pdf.reader.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证签名信息
 */

public class PDFSignatureDetailActivity extends BaseActivity {
	/**
	 * @Fields PAGE : 签名所在的页码
	 */
	public static final String PAGE = "PAGE";
	/**
	 * @Fields INDEX : 签名所在的索引
	 */
	public static final String INDEX = "INDEX";

	/**
	 * @Fields mSealSignature : 签名信息
	 */
	private IPDFSignature mSealSignature = null;

	/**
	 * The loading layout covers the screen while verification runs or when the extras are invalid;
	 * mDetailLayout stays hidden until onPostExecute shows it.
	 */
	private EmptyLayout mLoadingLayout;
	private View mDetailLayout;
	/**
	 * @Fields mPage : 签名所在的页码
	 */
	private int mPage;
	/**
	 * @Fields mIndex : 签名所在的索引
	 */
	private int mIndex;

	/**
	 * @Fields mSignatureVerifyTitle : 验证信息标题行文本
	 */
	private TextView mSignatureVerifyTitle = null;

	/**
	 * @Title: getSignatureVerifyItemText
	 * @Description: 根据签名验证项目枚举值获取显示文本
	 * @param item
	 *            : 签名验证项目枚举值
	 * @return String : 显示的信息
	 */
	private String getSignatureVerifyItemText(int item) {
		// Each Status.mItem value is used directly as an index into this table, so the order of
		// entries is the mapping. For example, mItem 4 shows "签字/印章的状态验证结果".
		String[] verifyItemText = { "用户证书验证状态", "签字/印章的签名验证结果", "签字/印章的签名摘要验证结果",
				"签字/印章的签发者证书验证结果", "签字/印章的状态验证结果", "签字/印章有效时间验证结果",
				"签字/印章与证书绑定状态", "签字/印章类型与软件版本一致性", "签名结果验证", "签名结果的摘要验证",
				"时间戳证书验证", "时间戳摘与原文匹配状态", "时间戳签名验证", "时间戳状态验证", "文档状态验证" };
		// There is no bounds check; with 15 entries, any item outside 0..14 throws
		// ArrayIndexOutOfBoundsException.
		return verifyItemText[item];
	}

	/**
	 * @Title: mSignatureVerifyStatusCert
	 * @Description: 证书验证状态列表
	 */
	List<IPDFSignature.Status> mSignatureVerifyStatusCert = null;
	/**
	 * @Title: mSignatureVerifyStatusSeal
	 * @Description: 电子印章验证状态列表
	 */
	List<IPDFSignature.Status> mSignatureVerifyStatusSeal = null;
	/**
	 * @Title: mSignatureVerifyStatusSignature
	 * @Description: 电子签字验证状态列表
	 */
	List<IPDFSignature.Status> mSignatureVerifyStatusSignature = null;
	/**
	 * @Title: mSignatureVerifyStatusTimeStamp
	 * @Description: 时间戳验证状态列表
	 */
	List<IPDFSignature.Status> mSignatureVerifyStatusTimeStamp = null;
	/**
	 * @Title: mSignatureVerifyStatusDoc
	 * @Description: 文档状态验证状态列表
	 */
	List<IPDFSignature.Status> mSignatureVerifyStatusDoc = null;

	/**
	 * @Title: SCREEN_CATALOG
	 * @Description: 显示验证信息列表的常量值
	 */
	private static final int SCREEN_CATALOG = 0;
	/**
	 * @Title: SCREEN_DETAIL
	 * @Description: 显示验证详情列表的常量值
	 */
	private static final int SCREEN_DETAIL = 1;
	/**
	 * @Title: mCurrentScreen
	 * @Description: 当前显示的列表, 0表示显示验证信息列表, 1表示显示验证详情列表
	 */
	private int mCurrentScreen = SCREEN_CATALOG;

	/**
	 * @Title: mScrollLayout
	 * @Description: 可滚动的Layout, 内含两个ListView, 一为验证信息目录, 二为验证信息详情
	 */
	private ScrollLayout mScrollLayout = null;
	/**
	 * @Title: mCatalogListView
	 * @Description: 验证信息目录列表
	 */
	private ListView mCatalogListView = null;
	/**
	 * @Title: mCatalogItemListView
	 * @Description: 验证信息详细列表
	 */
	private ListView mCatalogItemListView = null;
	/**
	 * @Title: mVerifyInfoListView
	 * @Description: 验证信息列表
	 */
	private ListView mVerifyInfoListView = null;
	/**
	 * @Title: mSignatureVerifyInfoTitle
	 * @Description: 接口信息标题行文本
	 */
	private TextView mSignatureVerifyInfoTitle = null;

	/**
	 * @Title: mCatalogListAdapter
	 * @Description: 验证信息目录列表的适配器
	 */
	private VerifyItemAdapter mCatalogListAdapter = null;
	/**
	 * @Title: mCatalogItemListAdapter
	 * @Description: 验证信息详细列表的适配器
	 */
	private VerifyItemAdapter mCatalogItemListAdapter = null;
	/**
	 * @Title: mVerifyInfoListAdapter
	 * @Description: 验证信息列表的适配器
	 */
	private VerifyInfoAdapter mVerifyInfoListAdapter = null;
	
    @Override
	protected int getLayoutId() {
		// This layout must contain every view id looked up in initView, onPostExecute and the
		// adapters' row layouts.
		return R.layout.activity_signature_detail;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onBeforeSetContentLayout() {
    	super.onBeforeSetContentLayout();
    }
    
    @Override
    protected boolean hasBackButton() {
    	return true;
    }
    
    /**
     * Finds all views first, so both the verification path and the invalid-extras path can use the
     * loading layout.
     */
    @Override
    public void initView() {
		// 设置标题
        setTitle("签名验证详细信息");
		// 查找验证信息列表
		mLoadingLayout = (EmptyLayout) findViewById(R.id.loading_layout_signature_detail);
		mDetailLayout = findViewById(R.id.rl_signature_detail);
		mSignatureVerifyTitle = (TextView) findViewById(R.id.tv_signature_detail_verify_title);
		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签字/印章验证信息");
		mScrollLayout = (ScrollLayout) findViewById(R.id.scrolllayout_signature_detail);
		mCatalogListView = (ListView) findViewById(R.id.lv_signature_detail_catalog);
		mCatalogItemListView = (ListView) findViewById(R.id.lv_signature_detail_catalog_item);
		mVerifyInfoListView = (ListView) findViewById(R.id.lv_signature_detail_information_list);
		mSignatureVerifyInfoTitle = (TextView) findViewById(R.id.tv_signature_detail_parser_title);

		// A default of -1 marks a missing extra; verification starts only when both page and index
		// are present and not -1.
		mPage = getIntent().getIntExtra(PAGE, -1);
		mIndex = getIntent().getIntExtra(INDEX, -1);
		if (-1 != mPage && -1 != mIndex) {
			// 使用异步任务执行验证
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// 获取签名信息
					PDFSealVerifier sealVerifier = PDFSealVerifier.getInstance(getBaseContext());
					// mSealSignature is written here on the worker thread and read later on the UI
					// thread; AsyncTask runs onPostExecute after doInBackground has returned, so
					// the assignment is visible there.
					mSealSignature = sealVerifier.getSignature(mPage, mIndex);

					// 验证签名信息
					mSealSignature.verifySignature();

					return null;
				}

				@Override
				protected void onPreExecute() {
					// onPreExecute runs on the UI thread before doInBackground, so the detail
					// layout is hidden before any work starts.
					mLoadingLayout.setNoDataContent("正在验证签字/印章...");
					mLoadingLayout.setErrorType(2);
					mDetailLayout.setVisibility(View.GONE);
				}

				@Override
				protected void onPostExecute(Void result) {
					// Reveals the detail layout that onPreExecute hid, now that the results exist.
					mLoadingLayout.setErrorType(4);
					mDetailLayout.setVisibility(View.VISIBLE);
					// 获取到证书验证状态列表
					mSignatureVerifyStatusCert = mSealSignature.getVerifyTypeStatus(0);
					// 获取到电子印章验证状态列表
					mSignatureVerifyStatusSeal = mSealSignature.getVerifyTypeStatus(1);
					// 获取到电子签字验证状态列表
					mSignatureVerifyStatusSignature = mSealSignature.getVerifyTypeStatus(2);
					// 获取到时间戳验证状态列表
					mSignatureVerifyStatusTimeStamp = mSealSignature.getVerifyTypeStatus(3);
					// 获取到文档状态验证状态列表
					mSignatureVerifyStatusDoc = mSealSignature.getVerifyTypeStatus(4);

					// 设置电子印章类型
					String textSignatureType = "";
					// The auth type picks the label and icon. Only type 0 reads getPDFSeal, and
					// any other value leaves the text empty and the image unchanged.
					switch (mSealSignature.getAuthType()) {
					case 0:
						textSignatureType = "电子印章:" + mSealSignature.getPDFSeal().getName();
						((ImageView) findViewById(R.id.iv_signature_detail_seal_image))
								.setImageResource(R.drawable.icon_verify_person);
						break;
					case 1:
						textSignatureType = "手写签字";
						((ImageView) findViewById(R.id.iv_signature_detail_seal_image))
								.setImageResource(R.drawable.icon_verify_pen);
						break;
					case 2:
						textSignatureType = "文字签批";
						((ImageView) findViewById(R.id.iv_signature_detail_seal_image))
								.setImageResource(R.drawable.text_add);
						break;
					default:
						break;
					}
					((TextView) findViewById(R.id.tv_signature_detail_seal_text)).setText(textSignatureType);

					// 判断签字/印章是否有效
					if (1 == mSealSignature.getVerifyStatus().mStatus) {
						((TextView) findViewById(R.id.tv_signature_detail_overview)).setText("验证文档完好无损");
						((TextView) findViewById(R.id.tv_signature_detail_overview)).setTextColor(Color.parseColor("#008000"));
					}
					else {
						((TextView) findViewById(R.id.tv_signature_detail_overview)).setText(mSealSignature
									.getVerifyStatus().mMessage);
						((TextView) findViewById(R.id.tv_signature_detail_overview)).setTextColor(Color.parseColor("#d74a3c"));
					}

					// 设置验证信息
					displaySignatureVerifyType();
				}
			}.execute();
		} else {
			// No task runs on this path, so mSealSignature stays null and the catalog is never
			// filled.
			mLoadingLayout.setNoDataContent("无效的页面和签名索引");
			mLoadingLayout.setErrorType(0);
		}
    }

	/**
	 * @Title: displaySignatureVerifyType
	 * @Description: 显示验证类别列表
	 */
	private void displaySignatureVerifyType() {
		// 设置验证信息目录列表
		mCatalogListAdapter = new VerifyItemAdapter();
		// New adapters are created on each call, so nothing from an earlier fill survives.
		mCatalogListView.setAdapter(mCatalogListAdapter);
		// 设置验证信息详细列表
		mCatalogItemListAdapter = new VerifyItemAdapter();
		mCatalogItemListView.setAdapter(mCatalogItemListAdapter);
		// 设置验证信息列表
		mVerifyInfoListAdapter = new VerifyInfoAdapter();
		mVerifyInfoListView.setAdapter(mVerifyInfoListAdapter);
		// Rows are added in a fixed order, but the seal row exists only for auth type 0, so a
		// row's position is not its category. For example, with auth type 1, row 1 is the
		// signature row with type 2. The click handler therefore reads item.type, not position.
		mCatalogListAdapter.addItem(getSignatureVerifyCatalog("数字证书验证", mSignatureVerifyStatusCert,
				0));
		if (0 == mSealSignature.getAuthType())
			mCatalogListAdapter.addItem(getSignatureVerifyCatalog("电子印章验证", mSignatureVerifyStatusSeal,
					1));
		mCatalogListAdapter.addItem(getSignatureVerifyCatalog("电子签字验证", mSignatureVerifyStatusSignature,
				2));
		mCatalogListAdapter.addItem(getSignatureVerifyCatalog("时间戳验证", mSignatureVerifyStatusTimeStamp,
				3));
		mCatalogListAdapter.addItem(getSignatureVerifyCatalog("文档状态验证", mSignatureVerifyStatusDoc,
				4));

		// Dispatches on the category code stored in the clicked row. The seal case repeats the
		// auth-type check, and the timestamp case opens only when its status list is non-empty.
		mCatalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdapterItem item = (AdapterItem) mCatalogListAdapter.getItem(position);
				switch (item.type) {
				case 0:
					displaySignatureVerifyDetailCert();
					break;
				case 1:
					if (0 == mSealSignature.getAuthType())
						displaySignatureVerifyDetailSeal();
					break;
				case 2:
					displaySignatureVerifyDetailSignature();
					break;
				case 3:
					// A catalog row showing "签名未使用时间戳" or "未验证该项" has an empty or null list, so
					// this click does nothing.
					if (null != mSignatureVerifyStatusTimeStamp && 0 != mSignatureVerifyStatusTimeStamp.size())
						displaySignatureVerifyDetailTimestamp();
					break;
				case 4:
					displaySignatureVerifyDetailDoc();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * @Title: displaySignatureVerifyDetailCert
	 * @Description: 显示证书验证详细信息
	 */
	private void displaySignatureVerifyDetailCert() {
		// Every detail method clears both adapters before refilling them, so switching categories
		// never stacks rows from an earlier choice.
		mCatalogItemListAdapter.clear();
		mVerifyInfoListAdapter.clear();
		// 显示跳至验证详情列表
		mCurrentScreen = SCREEN_DETAIL;
		// mCurrentScreen is set before scrolling so onBackPressed knows to scroll back instead of
		// finishing.
		mScrollLayout.scrollToScreen(mCurrentScreen);

		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签名证书验证详细信息");

		//
		// 验证信息详细列表
		//
		for (IPDFSignature.Status verifyStatus : mSignatureVerifyStatusCert) {
			// Each status becomes one detail row; its mItem selects the label from
			// getSignatureVerifyItemText.
			int item = verifyStatus.mItem;
			mCatalogItemListAdapter.addItem(getSignatureVerifyDetailItem(getSignatureVerifyItemText(item), verifyStatus));
		}

		//
		// 接口信息上的标题行信息
		//
		mSignatureVerifyInfoTitle.setText("点击查看证书信息");
		// The info title view is shared by all detail screens. Each screen either replaces this
		// listener or clears it, so a click never opens the certificate of a previously shown
		// category.
		mSignatureVerifyInfoTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The certificate opens only when the overall status is neither 0 nor 3 and
				// getPDFCert returns non-null; otherwise the click is ignored.
				if (0 != mSealSignature.getVerifyStatus().mStatus
						&& 3 != mSealSignature.getVerifyStatus().mStatus) {
					IPDFCert cert = mSealSignature.getPDFCert();
					if (null != cert)
						CertDetailActivity.startCertActivity(PDFSignatureDetailActivity.this, cert,
								false);
				}
			}
		});
	}

	/**
	 * @Title: displaySignatureVerifyDetailSeal
	 * @Description: 显示印章验证详细信息
	 */
	private void displaySignatureVerifyDetailSeal() {
		// 清空验证信息列表相关适配器
		mCatalogItemListAdapter.clear();
		mVerifyInfoListAdapter.clear();

		// 显示跳至验证详情列表
		mCurrentScreen = SCREEN_DETAIL;
		mScrollLayout.scrollToScreen(mCurrentScreen);

		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签字/印章验证详细信息");

		//
		// 验证信息详细列表
		//
		for (IPDFSignature.Status verifyStatus : mSignatureVerifyStatusSeal) {
			int item = verifyStatus.mItem;
			mCatalogItemListAdapter.addItem(getSignatureVerifyDetailItem(getSignatureVerifyItemText(item), verifyStatus));
		}

		//
		// 接口信息上的标题行信息
		//
		mSignatureVerifyInfoTitle.setOnClickListener(null);
		// The listener was cleared just above because the certificate or timestamp screen may have
		// set one on this same view.
		mSignatureVerifyInfoTitle.setText("签字/印章详细信息");
		//
		// 接口信息列表
		//
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章名称", mSealSignature.getPDFSeal().getName(),
				AdapterItem.NO_MORE,null));
		// Edition and type are joined with a single space into one value.
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章类型", mSealSignature.getPDFSeal().getEdition() + " "
				+ mSealSignature.getPDFSeal().getType(),AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章有效期", mSealSignature.getPDFSeal().getValidDateSimply(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章签发者", mSealSignature.getPDFSeal().getIssuerName(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章签发时间", mSealSignature.getPDFSeal().getIssueDate(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章持有人", mSealSignature.getPDFSeal().getHolder(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章用户", mSealSignature.getPDFSeal().getUser(),
				AdapterItem.NO_MORE,null));
		// getSequence is zero-based and the text is one-based. For example, sequence 0 renders as
		// "这是第1个签字/印章".
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章说明",
				String.format("这是第%d个签字/印章", mSealSignature.getSequence() + 1),AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("印章签名时间", mSealSignature.getSignTime(),
				AdapterItem.NO_MORE,null));
	}

	/**
	 * @Title: displaySignatureVerifyDetailSignature
	 * @Description: 显示电子签字验证详细信息
	 */
	private void displaySignatureVerifyDetailSignature() {
		// 清空验证信息列表相关适配器
		mCatalogItemListAdapter.clear();
		mVerifyInfoListAdapter.clear();

		// 显示跳至验证详情列表
		mCurrentScreen = SCREEN_DETAIL;
		mScrollLayout.scrollToScreen(mCurrentScreen);

		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签名验证详细信息");

		//
		// 验证信息详细列表
		//
		for (IPDFSignature.Status verifyStatus : mSignatureVerifyStatusSignature) {
			int item = verifyStatus.mItem;
			mCatalogItemListAdapter.addItem(getSignatureVerifyDetailItem(getSignatureVerifyItemText(item), verifyStatus));
		}

		//
		// 接口信息上的标题行信息
		//
		mSignatureVerifyInfoTitle.setOnClickListener(null);
		// For the signature category, the info list describes the signing host: app name with a
		// "V"-prefixed version, computer name, MAC and IP.
		mSignatureVerifyInfoTitle.setText("签字/印章客户端信息");
		//
		// 接口信息列表
		//
		mVerifyInfoListAdapter.addItem(new AdapterItem("客户端程序信息", mSealSignature.getHostAppName() + " V"
				+ mSealSignature.getHostAppVersion(),AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("客户端主机信息", mSealSignature.getHostComputerName(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("客户端主机MAC地址", mSealSignature.getHostMac(),
				AdapterItem.NO_MORE,null));
		mVerifyInfoListAdapter.addItem(new AdapterItem("客户端主机IP地址", mSealSignature.getHostIP(),
				AdapterItem.NO_MORE,null));
	}

	/**
	 * @Title: displaySignatureVerifyDetailTimestamp
	 * @Description: 显示时间戳验证详细信息
	 */
	private void displaySignatureVerifyDetailTimestamp() {
		// 清空验证信息列表相关适配器
		mCatalogItemListAdapter.clear();
		mVerifyInfoListAdapter.clear();

		// 显示跳至验证详情列表
		mCurrentScreen = SCREEN_DETAIL;
		mScrollLayout.scrollToScreen(mCurrentScreen);

		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签名时间戳验证详细信息");

		//
		// 验证信息详细列表
		//
		for (IPDFSignature.Status verifyStatus : mSignatureVerifyStatusTimeStamp) {
			int item = verifyStatus.mItem;
			mCatalogItemListAdapter.addItem(getSignatureVerifyDetailItem(getSignatureVerifyItemText(item), verifyStatus));
		}

		//
		// 接口信息上的标题行信息
		//
		mSignatureVerifyInfoTitle.setText("点击查看时间戳证书信息");
		// Same gating as the certificate screen, but it opens the timestamp certificate from
		// getTimeStampCert instead.
		mSignatureVerifyInfoTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (0 != mSealSignature.getVerifyStatus().mStatus
						&& 3 != mSealSignature.getVerifyStatus().mStatus) {
					IPDFCert cert = mSealSignature.getTimeStampCert();
					if (null != cert)
						CertDetailActivity.startCertActivity(PDFSignatureDetailActivity.this, cert,
								false);
				}
			}
		});
	}

	/**
	 * @Title: displaySignatureVerifyDetailDoc
	 * @Description: 显示文档状态验证详细信息
	 */
	private void displaySignatureVerifyDetailDoc() {
		// 清空验证信息列表相关适配器
		mCatalogItemListAdapter.clear();
		mVerifyInfoListAdapter.clear();

		// 显示跳至验证详情列表
		mCurrentScreen = SCREEN_DETAIL;
		mScrollLayout.scrollToScreen(mCurrentScreen);

		// 验证信息标题行显示
		mSignatureVerifyTitle.setText("签名文档验证详细信息");

		//
		// 验证信息详细列表
		//
		for (IPDFSignature.Status verifyStatus : mSignatureVerifyStatusDoc) {
			int item = verifyStatus.mItem;
			mCatalogItemListAdapter.addItem(getSignatureVerifyDetailItem(getSignatureVerifyItemText(item), verifyStatus));
		}

		//
		// 接口信息上的标题行信息
		//
		mSignatureVerifyInfoTitle.setOnClickListener(null);
		// The document category shows a single info row holding the signed document's name.
		mSignatureVerifyInfoTitle.setText("文档信息");
		//
		// 接口信息列表
		//
		mVerifyInfoListAdapter.addItem(new AdapterItem("被签名文档名称", mSealSignature.getDocumentName(),
				AdapterItem.NO_MORE,null));
	}

	@Override
	public void initData() {
		
	}

	/**
	 * 验证项目适配器
	 *
	 */
	private class VerifyItemAdapter extends BaseAdapter {
		/**
		 * Each addItem and clear calls notifyDataSetChanged at once, so the ListView reflects
		 * every change without a separate refresh.
		 */
		private List<AdapterItem> mItems = new ArrayList<AdapterItem>();

		public VerifyItemAdapter() {
		}

		/**
		 * @Title: clear
		 * @Description: 清空列表
		 */
		public void clear() {
			mItems.clear();
			notifyDataSetChanged();
		}

		/**
		 * @Title: addItem
		 * @Description: 添加列表项目
		 * @param item
		 *            : 列表项目
		 */
		public void addItem(AdapterItem item) {
			mItems.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All ids are 0; the click handler relies on position and the stored type, never on
			// ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. This matters because
			// the more indicator is only ever hidden, never shown again, and a reused view could
			// keep a stale hidden state.
			View view = LayoutInflater.from(PDFSignatureDetailActivity.this).inflate(
					R.layout.list_cell_signature_verify_item, null);
			TextView title = (TextView) view.findViewById(R.id.tv_signature_verify_title);
			TextView message = (TextView) view.findViewById(R.id.tv_signature_verify_message);
			title.setText(mItems.get(position).title);
			message.setText(mItems.get(position).message);
			message.setTextColor(mItems.get(position).messageColor);
			// Catalog rows carry a category code 0..4 and keep the indicator. Detail rows use
			// NO_MORE and hide it, since clicking them does nothing.
			if (AdapterItem.NO_MORE == mItems.get(position).type)
				view.findViewById(R.id.iv_signature_verify_more).setVisibility(View.INVISIBLE);
			return view;
		}
	}

	/**
	 * @Title: getSignatureVerifyCatalog
	 * @Description: 生成验证列表项目
	 * @param item
	 *            : 验证项目描述
	 * @param verifyStatusList
	 *            : 验证状态列表
	 * @param type
	 *            : 验证项目类别, 0证书, 1印章, 2签字, 3时间戳, 4文档 之一
	 * @return : AdapterItem 列表项目
	 */
	private AdapterItem getSignatureVerifyCatalog(String item, List<IPDFSignature.Status> verifyStatusList, int type) {
		// 针对不存在的时间戳
		if (3 == type && null == mSealSignature.getTimeStamp())
			return new AdapterItem(item, "签名未使用时间戳", type,"#000000");

		// 验证未完成
		if (null == verifyStatusList || 0 == verifyStatusList.size())
			return new AdapterItem(item, "未验证该项", type,"#000000");

		// 验证失败
		for (IPDFSignature.Status verifyStatus : verifyStatusList) {
			// Checks run in order. A missing timestamp on type 3 wins first, then a null or empty
			// list gives "未验证该项", then the first status not equal to 1 supplies the red message.
			// Only when every status is 1 is the row green "验证通过". For example, statuses [1, 0, 2]
			// show the message of the second entry.
			if (1 != verifyStatus.mStatus)
				return new AdapterItem(item, verifyStatus.mMessage, type,"#d74a3c");
		}

		// 验证成功
		return new AdapterItem(item, "验证通过", type,"#008000");
	}

	/**
	 * type does double duty: it holds the category code 0..4 for catalog rows and NO_MORE for rows
	 * without a drill-down. NO_MORE is -1, so it cannot clash with a category code.
	 */
	private class AdapterItem {
		public static final int NO_MORE = -1;
		public String title;
		public String message;
		public int type;
		public int messageColor;

		public AdapterItem(String t, String m, int tp,String color) {
			this.title = t;
			this.message = m;
			this.type = tp;
			if(color!=null){
				// Color.parseColor throws IllegalArgumentException for unrecognised strings, so
				// callers pass "#rrggbb" literals; a null color falls back to dark gray.
				this.messageColor=Color.parseColor(color);
			}else{
				this.messageColor=Color.DKGRAY;
			}
		}
	}

	/**
	 * @Title: getSignatureVerifyDetailItem
	 * @Description: 生成验证列表项目
	 * @param item
	 *            : 验证项目描述
	 * @param verifyStatus
	 *            : 验证状态
	 * @return : AdapterItem 列表项目
	 */
	private AdapterItem getSignatureVerifyDetailItem(String item, IPDFSignature.Status verifyStatus) {
		// A null status becomes a black "未验证该项" row instead of failing.
		if (null == verifyStatus)
			return new AdapterItem(item, "未验证该项",AdapterItem.NO_MORE,"#000000");

		// Any status other than 1 is shown as a failure in red with the verifier's message.
		if (1 != verifyStatus.mStatus)
			return new AdapterItem(item, verifyStatus.mMessage, AdapterItem.NO_MORE,"#d74a3c");

		// 验证成功
		return new AdapterItem(item, "验证通过",AdapterItem.NO_MORE, "#008000");
	}

	/**
	 * 验证信息适配器
	 *
	 */
	private class VerifyInfoAdapter extends BaseAdapter {
		/**
		 * Works like VerifyItemAdapter: each mutation notifies the list at once, and item ids are
		 * unused.
		 */
		private List<AdapterItem> mItems = new ArrayList<AdapterItem>();

		public VerifyInfoAdapter() {
		}

		/**
		 * @Title: clear
		 * @Description: 清空列表
		 */
		public void clear() {
			mItems.clear();
			notifyDataSetChanged();
		}

		/**
		 * @Title: addItem
		 * @Description: 添加列表项目
		 * @param item
		 *            : 列表项目
		 */
		public void addItem(AdapterItem item) {
			mItems.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated per call, as in VerifyItemAdapter; this adapter never touches
			// a more indicator and only sets title, message and color.
			View view = mInflater.inflate(
					R.layout.list_cell_signature_verify_info, null);
			TextView title = (TextView) view.findViewById(R.id.tv_signature_verify_info_title);
			TextView message = (TextView) view.findViewById(R.id.tv_signature_verify_info_message);
			title.setText(mItems.get(position).title);
			message.setText(mItems.get(position).message);
			message.setTextColor(mItems.get(position).messageColor);
			return view;
		}
	}

    @Override
    public void onClick(View v) {

    }

	@Override
	public void onBackPressed() {
		// From the detail screen, Back scrolls to the catalog and restores the catalog title
		// instead of finishing. The detail lists keep their rows until the next category clears
		// them.
		if (mCurrentScreen != SCREEN_CATALOG) {
			// 显示跳至验证信息列表
			mScrollLayout.scrollToScreen(SCREEN_CATALOG);
			mCurrentScreen = SCREEN_CATALOG;
			// 验证信息标题行显示
			mSignatureVerifyTitle.setText("签字/印章验证信息");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

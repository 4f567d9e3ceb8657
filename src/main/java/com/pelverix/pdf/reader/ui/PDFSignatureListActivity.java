/*
 * Lists every signature in the current document, taken from PDFSealVerifier's sorted list, and
 * summarises their verification results. initView adds each signature to a SignatureListAdapter,
 * which also receives the userType extra. While adding, it counts signatures by verify status and
 * writes the totals into four text views. Tapping a row opens PDFSignatureDetailActivity for that
 * signature's page and index. A row's popup menu can instead return the signature's page to the
 * caller and close this screen.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.SignatureListAdapter;
import com.pelverix.pdf.reader.base.BaseActivity;

import java.util.Iterator;
import java.util.List;

public class PDFSignatureListActivity extends BaseActivity {


    SignatureListAdapter mListAdapter;
    EmptyLayout mLoadingLayout;
    /**
     * Starts as "", but becomes null when extras exist without a "userType" key, since
     * Bundle.getString returns null then.
     */
    String userType = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seal_verify_list;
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
    public void initView() {
        setTitle("签名批量验证信息");
        // This default means backing out returns RESULT_OK with no "page" extra.
        setResult(RESULT_OK);

        // 签名类型，传给列表适配器
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getString("userType");
        }

        mLoadingLayout = (EmptyLayout) this.findViewById(R.id.loading_layout);

        // 获取文档所有签名列表
        List<IPDFSignature> items = PDFSealVerifier.getInstance(getBaseContext()).getSignatureSortList();
        // With no signatures, the no-data text and error type 3 are shown, and the list and
        // counters are left untouched.
        if (0 == items.size()) {
            mLoadingLayout.setNoDataContent("该文档还没有签批的签名信息");
            mLoadingLayout.setErrorType(3);
            return;
        }

        ListView lvList = (ListView) findViewById(R.id.lv_seal_verify_list);
        mLoadingLayout.setErrorType(4);
        lvList.setVisibility(View.VISIBLE);

        // The anonymous subclass routes each row's menu button to showPopupMenu with that row's
        // position.
        mListAdapter = new SignatureListAdapter(this, userType) {
            @Override
            public void onMenuClick(View view, int position) {
                showPopupMenu(view, position);
            }
        };
        lvList.setAdapter(mListAdapter);

        // Status 1 counts as valid, 2 as invalid and 3 as unrecognisable, and any other status
        // only adds to total. For example, statuses 1, 1, 2, 5 give total 4, success 2, failed 1
        // and unknown 0.
        int total = 0;
        int success = 0;
        int failed = 0;
        int unknown = 0;
        // Signatures are added in the verifier's sorted order, so adapter positions follow that
        // order.
        Iterator<IPDFSignature> it = items.iterator();
        while (it.hasNext()) {
            total++;
            IPDFSignature sig = it.next();
            // 列表
            mListAdapter.add(sig);
            // 统计
            if (1 == sig.getVerifyStatus().mStatus) {
                success++;
            } else if (2 == sig.getVerifyStatus().mStatus) {
                failed++;
            } else if (3 == sig.getVerifyStatus().mStatus) {
                unknown++;
            }
        }
        ((TextView) findViewById(R.id.tv_seal_verify_list_num_total)).setText(String.format("本文档共有印章/签字%d个", total));
        ((TextView) findViewById(R.id.tv_seal_verify_list_num_success)).setText(String.format("有效印章/签字%d个", success));
        ((TextView) findViewById(R.id.tv_seal_verify_list_num_failed)).setText(String.format("无效印章/签字%d个", failed));
        ((TextView) findViewById(R.id.tv_seal_verify_list_num_unknown)).setText(String.format("不可识别印章/签字%d个", unknown));

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IPDFSignature item = (IPDFSignature) mListAdapter.getItem(position);
                int page = item.getPage();
                int index = item.getIndex();
                // The detail screen is started normally, not for a result, so this list stays
                // underneath it.
                Intent intent = new Intent(PDFSignatureListActivity.this, PDFSignatureDetailActivity.class);
                intent.putExtra("PAGE",page);
                intent.putExtra("INDEX",index);
                startActivity(intent);
            }
        });
    }

    /**
     * position is captured when the menu opens, and the signature is looked up from the adapter at
     * click time.
     */
    private void showPopupMenu(View view,final int position){
        PopupMenu popupMenu = new PopupMenu(this,view);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_signature_list, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                IPDFSignature sig = (IPDFSignature)mListAdapter.getItem(position);
                // Only the find item acts. Every item click returns true, so the click counts as
                // handled even when nothing happens.
                if(R.id.menu_signature_list_find == item.getItemId()){
                    // The page goes back in the extra "page" (0-based).
                    setResult(RESULT_OK, new Intent().putExtra("page", sig.getPage()));
                    finish();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected boolean hasBackButton() {
        return true;
    }
    @Override
    public void initData() {
    }
    @Override
    public void onClick(View v) {

    }
}

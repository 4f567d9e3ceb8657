/*
 * Shows a guide screen of company seal-creation options. Each option opens NewSealActivity with a
 * fixed pair of "userType" and "type" extras and then closes this guide, while the skip text only
 * closes it.
 */
package com.wk.mobilesign.activity.Guide;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;

public class ComSealGuideActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvSkip;
    private LinearLayout llTakePhoto;
    private LinearLayout llAlbumChoose;
    private LinearLayout llHandwriting;
    private LinearLayout llPaperSignature;
    private LinearLayout llSquareSeal;

    @Override
    public int intiLayout() {
        return R.layout.activity_com_seal_guide;
    }

    /**
     * Every view id must exist in activity_com_seal_guide, or findViewById returns null and the
     * listener setup below throws. All clickable views share this activity as their one listener,
     * so onClick tells them apart by view id.
     */
    @Override
    public void initView() {
        tvSkip = findViewById(R.id.tv_com_seal_guide_skip);
        llTakePhoto = findViewById(R.id.ll_com_seal_guide_take_photo);
        llAlbumChoose = findViewById(R.id.ll_com_seal_guide_album_choose);
        llHandwriting = findViewById(R.id.ll_com_seal_guide_handwriting);
        llPaperSignature = findViewById(R.id.ll_com_seal_guide_take_photo_paper_signature);
        llSquareSeal = findViewById(R.id.ll_com_seal_guide_square_seal);

        tvSkip.setOnClickListener(this);
        llTakePhoto.setOnClickListener(this);
        llAlbumChoose.setOnClickListener(this);
        llHandwriting.setOnClickListener(this);
        llPaperSignature.setOnClickListener(this);
        llSquareSeal.setOnClickListener(this);
    }

    /**
     * Nothing to load here; the options are fixed by the layout and by the extras chosen in
     * onClick.
     */
    @Override
    public void initData() {

    }

    /**
     * Each branch calls finish after startActivity, so the guide leaves the back stack and
     * returning from NewSealActivity skips it. The extras are: take photo sends userType 1 with
     * type 1, album 1 with 2, handwriting 0 with 0, paper signature 0 with 3, and square seal 0
     * with 1. Square seal and take photo therefore differ only in userType, and an id matching no
     * branch is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_com_seal_guide_skip) {
            finish();
        } else if (id == R.id.ll_com_seal_guide_take_photo) {
            startActivity(new Intent(ComSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 1)
                    .putExtra("type", 1));
            finish();
        } else if (id == R.id.ll_com_seal_guide_album_choose) {
            startActivity(new Intent(ComSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 1)
                    .putExtra("type", 2));
            finish();
        } else if (id == R.id.ll_com_seal_guide_handwriting) {
            startActivity(new Intent(ComSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 0));
            finish();
        } else if (id == R.id.ll_com_seal_guide_take_photo_paper_signature) {
            startActivity(new Intent(ComSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 3));
            finish();
        } else if (id == R.id.ll_com_seal_guide_square_seal) {
            startActivity(new Intent(ComSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 1));
            finish();
        }
    }
}

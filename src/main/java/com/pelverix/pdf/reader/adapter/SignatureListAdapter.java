/*
 * Shows the result of verifying each signature or seal in a PDF, one IPDFSignature per row.
 * getView picks the title, description and icon from the verification status and, for valid
 * entries, from the authentication type and seal type. It then adds the certificate holder and the
 * status message, coloured green for valid and red otherwise. The userType given at construction
 * only changes the wording for valid company seals, and menu taps reach onMenuClick with the row
 * position.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFSignature;
import com.pelverix.pdf.reader.R;

import java.util.LinkedList;

/**
 * 验证签名签章列表适配器
 */
@SuppressWarnings({"RedundantIfStatement", "WeakerAccess"})
public class SignatureListAdapter extends BaseAdapter {

  private final Context mContext;
  private final LinkedList<IPDFSignature> mItems;
  // Compared with "0" to label a valid company seal as an authorised company seal.
  private String userType = "";

  public SignatureListAdapter(Context ctx, String usertyp) {
    mContext = ctx;
    userType = usertyp;
    mItems = new LinkedList<>();
  }

  public void clear() {
    mItems.clear();
  }

  public void add(IPDFSignature item) {
    mItems.add(item);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object getItem(int i) {
    return mItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View v = LayoutInflater.from(mContext).inflate(R.layout.list_cell_signature, null);
    IPDFSignature pdfSignature;
    pdfSignature = mItems.get(position);

    final TextView tvTitle = v.findViewById(R.id.tv_seal_verify_list_item_title);
    final ImageView imageView = v.findViewById(R.id.iv_seal_verify_list_item_image);
    final TextView tvsequence = v.findViewById(R.id.tv_seal_verify_list_item_sequence);
    final TextView tvresult = v.findViewById(R.id.tv_seal_verify_list_item_result);
    final TextView tvcertName = v.findViewById(R.id.tv_seal_verify_list_item_certname);

    // Status 1 is valid, 2 failed and 3 unrecognised; any other value leaves the title,
    // description and icon as the layout defines them.
    if (1 == pdfSignature.getVerifyStatus().mStatus) {
      // Auth type 0 is a seal, described by its type string, and 1 is a handwritten signature; a
      // seal type other than the two compared strings sets only the title.
      if (pdfSignature.getAuthType() == 0) {
        tvTitle.setText(pdfSignature.getPDFSeal().getName());
        String strtype = pdfSignature.getPDFSeal().getType();
        if (strtype.equals("个人章")) {
          tvsequence.setText("个人手章验证");
          imageView.setImageResource(R.drawable.icon_verify_person);
        } else if (strtype.equals("单位章")) {
          if (userType.equals("0")) {
            tvsequence.setText("授权企业章验证");
          } else {
            tvsequence.setText("企业章验证");
          }
          imageView.setImageResource(R.drawable.icon_verify_ora);
        }
      } else if (pdfSignature.getAuthType() == 1) {
        tvTitle.setText("手写签字");
        tvsequence.setText("手写签字验证");
        imageView.setImageResource(R.drawable.icon_verify_pen);
      }

    } else if (2 == pdfSignature.getVerifyStatus().mStatus) {
      tvTitle.setText("验证失败");
      tvsequence.setText("无效签字/印章");
      imageView.setImageResource(R.drawable.icon_verfiy_undefine);
    } else if (3 == pdfSignature.getVerifyStatus().mStatus) {
      tvTitle.setText(pdfSignature.getPDFSeal().getName());
      tvsequence.setText("不能识别的验证");
      imageView.setImageResource(R.drawable.icon_verify_unknow);
    }

    // Read for every status, so each signature must carry a certificate.
    tvcertName.setText("证书用户 : " + pdfSignature.getPDFCert().getCertCommonName());

    // Only status 1 is green; failed, unrecognised and any other status all get the red.
    if (1 == pdfSignature.getVerifyStatus().mStatus) {
      tvresult.setTextColor(Color.parseColor("#008000"));
    } else {
      tvresult.setTextColor(Color.parseColor("#d74a3c"));
    }
    tvresult.setText(pdfSignature.getVerifyStatus().mMessage);
    // 印章菜单
    final ImageView ivm = v.findViewById(R.id.iv_seal_verify_list_item_menu);
    ivm.setTag(position);
    ivm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SignatureListAdapter.this.onMenuClick(v, (int) ivm.getTag());
      }
    });
    return v;
  }

  // Empty here; override it to open the menu for the signature at position.
  public void onMenuClick(View v, int position) {

  }

}

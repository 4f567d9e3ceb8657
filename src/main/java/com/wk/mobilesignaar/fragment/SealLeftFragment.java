/*
 * Lets the user pick one of the seals bound to a local signing certificate, then completes a seal
 * request with it. Depending on opType, it either signs a string on the device or signs hashes
 * fetched from a server. On each resume it rereads the arguments, finds the local certificate
 * whose subject item matches commonCert, and loads that certificate's seals into the grid off the
 * main thread. Confirm sends opType 18 down the on-device string path, whose result returns
 * through a package-scoped broadcast and is uploaded. Every other opType uploads the chosen seal,
 * polls every two seconds for a hash, signs it and submits the signature. After an accepted submit
 * the use is logged, and in opType 17 the fragment keeps polling for the next file instead of
 * closing.
 */
package com.wk.mobilesignaar.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.seal.app.SealFactory;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.pelverix.pdf.reader.util.GetSealResult;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.adapter.SealLeftAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealHashBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.SignatureBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SealLeftFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Filled from the fragment arguments each time onResume runs; until then they hold these
     * defaults, and opType -1 matches none of the special values 9, 17 or 18 tested in onClick.
     */
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String pdfJson = "";
    private String userId = "";
    private int opType = -1;
    private String userType = "0";
    /**
     * Base64 text of the string that sealString decodes and signs in the opType 18 path; it is
     * only set from the arguments in onResume.
     */
    private String originalB64;
    private TextView tvNoData;
    private GridView gridView;
    private TextView tvCancel;
    private TextView tvConfirm;
    private PopupWindow popupWindow;
    /**
     * Tracks whether popupWindow is on screen, so showPopupWindow does not show it twice and
     * dismissPopupWindow does not dismiss a hidden one; initPopupWindow resets it to false.
     */
    private boolean popupWindowIsShowing = false;
    /**
     * cert is set in displaySealLeft to the matching local signing certificate, and certB64 is its
     * DER encoding in Base64; certB64 is sent in saveSealHash, while cert signs in sealString and
     * signHash.
     */
    private String certB64 = "";
    private Cert cert = null;
    /**
     * Reassigned to the list the seal manager returns in the background task; onResume clears it
     * first, so a lookup that throws leaves it empty.
     */
    private List<ISealParser> iSealParserList = new ArrayList<>();
    /**
     * One entry per loaded seal, backing the grid; an entry's index equals its grid position, and
     * a tapped position equal to the list size is treated as the add cell.
     */
    private ArrayList<SignatureBean> signatureBeanArrayList = new ArrayList<>();
    private SealLeftAdapter sealLeftAdapter;
    /**
     * sealSN and sealB64 come from the tapped grid item; sealhash is overwritten by each
     * successful poll in getSealHash and read by seal, signHash and saveSealHash.
     */
    private String sealSN = "";
    private String sealB64 = "";
    private String sealhash = "";
    /**
     * Created with the fragment on the main thread; it carries the two-second retries of
     * getSealHash, and onDestroy removes every pending callback from it.
     */
    private Handler handler = new Handler();
    /**
     * Fixed once per fragment instance, so every digest request and every usage log entry from
     * this instance carries the same file name.
     */
    private String fileName = "文档" + System.currentTimeMillis() + ".pdf";
    /**
     * Hold the comma-separated hashes of one multi-seal round and how many there are; seals walks
     * them by index until the count is reached.
     */
    private String sealHashArray[];
    private int sealHashCount = 0;
    /**
     * Written on the worker thread in sealString; sealStringResult is read by saveSealResult only
     * after the success broadcast has arrived on the main thread.
     */
    private SealFactory sealFactory;
    private String sealStringResult;
    private Set<String> authSealSNSet;

    /**
     * Bound in showSealWaitingDialog; the progress text of the multi-file flow is written into
     * them by getSealHash and saveSealAuthLog.
     */
    private TextView tvDescribe,tvNumber;//正文和文件数
    private String signB64s = ""; //联签时多个签名拼接成的字符串
    /**
     * Set to 1 by each add option in the popup and not reset anywhere in this class, so every
     * later confirm in this fragment sends its request five seconds late.
     */
    private int addIsClick = 0; //是否点击了添加印章
    /**
     * Starts at 0, so the first opType 17 hash with any other update time is signed; after that, a
     * hash whose update time equals the stored one counts as already signed and is polled again.
     */
    private long updateTime = 0L;//控制签章时循环不重复
    /**
     * Counts files logged in opType 17; it is shown as the signed total, and the file in progress
     * is announced as this count plus one.
     */
    private int sealFileNumber = 0; //签章的文件个数

    /**
     * Brings the outcome of the worker thread in sealString back to the main thread: success
     * uploads sealStringResult, failure hides the progress dialog and shows a toast; other actions
     * fall through the switch untouched.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.sealLeft.success":
                    /**
                     * 签章字符串生成后，上传结果
                     * */
                    saveSealResult();
                    break;
                case "com.sealLeft.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "盖章失败", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_left;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        tvNoData = view.findViewById(R.id.tv_seal_left_no_data);
        gridView = view.findViewById(R.id.gv_seal_left);
        tvCancel = view.findViewById(R.id.tv_seal_left_cancel);
        tvConfirm = view.findViewById(R.id.tv_seal_left_confirm);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid has one cell past the last seal; tapping it opens the add-seal popup
                // instead of selecting anything.
                if (position == signatureBeanArrayList.size()) {

                    showPopupWindow();

                } else {

                    // Keeps a single selection: every item is unchecked before the tapped one is
                    // checked, then the adapter is told to redraw.
                    for (SignatureBean signatureBean : signatureBeanArrayList) {

                        signatureBean.setChecked(false);

                    }

                    signatureBeanArrayList.get(position).setChecked(true);
                    sealLeftAdapter.notifyDataSetChanged();
                    // The serial number and Base64 image of the tapped seal become the ones used
                    // on confirm; a non-empty sealB64 is what lets confirm proceed.
                    sealSN = signatureBeanArrayList.get(position).getiSealParser().getSerialNumber();
                    Log.e("wk", "sealSN==" + sealSN);
                    sealB64 = signatureBeanArrayList.get(position).getiSealParser().getSealBase64();
                    Log.e("wk", "sealB64==" + sealB64);

                }

            }
        });

    }

    @Override
    protected void initData() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sealLeft.success");
        filter.addAction("com.sealLeft.failed");
        // From Android 13 onward the receiver must declare whether it is exported. It is kept not
        // exported, which matches the package-scoped broadcasts sent in sealString; before that it
        // takes only senders that hold this app's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        if (bundle != null) {

            passCode = bundle.getString("passCode");
            commonCert = bundle.getString("commonCert");
            serviceNo = bundle.getString("serviceNo");
            pdfJson = bundle.getString("pdfJson");
            authSealSNSet = (Set<String>)bundle.getSerializable("authSealSNSet");
            userId = bundle.getString("userId");
            opType = bundle.getInt("opType", -1);
            userType = bundle.getString("userType");
            originalB64 = bundle.getString("originalB64");

        }

        iSealParserList.clear();
        signatureBeanArrayList.clear();

        displaySealLeft();

    }

    /**
     * Builds the add-seal popup once; each of its four options is shown only when its string
     * resource equals "0". For example, ms_is_show_takePhotoCircleSeal set to "0" with userType
     * "1" shows the circle option, while userType "0" still hides it.
     */
    private void initPopupWindow() {

        View contentView;
        contentView = View.inflate(getActivity(), R.layout.item_new_seal_select, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, so its content view
        // doubles as the area whose tap closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        popupWindow.setOutsideTouchable(false);
        popupWindowIsShowing = false;

        TextView tvCircleSeal = contentView.findViewById(R.id.tv_item_new_seal_select_circle_seal);
        TextView tvSquareSeal = contentView.findViewById(R.id.tv_item_new_seal_select_square_seal);
        TextView tvTakePhotoSignature = contentView.findViewById(R.id.tv_item_new_seal_select_take_photo_signature);
        TextView tvHandwriting = contentView.findViewById(R.id.tv_item_new_seal_select_handwriting);
        TextView tvCancel = contentView.findViewById(R.id.tv_item_new_seal_select_cancel);

        String setting_ms_is_show_takePhotoCircleSeal = getActivity().getString(R.string.ms_is_show_takePhotoCircleSeal);
        String setting_ms_is_show_takePhotoSquareSeal = getActivity().getString(R.string.ms_is_show_takePhotoSquareSeal);
        String setting_ms_is_show_takePhotoSignature = getActivity().getString(R.string.ms_is_show_takePhotoSignature);
        String setting_ms_is_show_handwriting = getActivity().getString(R.string.ms_is_show_handwriting);

        if (setting_ms_is_show_takePhotoCircleSeal.equals("0")) {

            tvCircleSeal.setVisibility(View.VISIBLE);

            if (userType.equals("0")) {
                //userType为"0"时不显示拍摄圆形印章
                tvCircleSeal.setVisibility(View.GONE);
            } else {
                tvCircleSeal.setVisibility(View.VISIBLE);
            }

        } else {
            tvCircleSeal.setVisibility(View.GONE);
        }

        if (setting_ms_is_show_takePhotoSquareSeal.equals("0")) {
            tvSquareSeal.setVisibility(View.VISIBLE);
        } else {
            tvSquareSeal.setVisibility(View.GONE);
        }

        if (setting_ms_is_show_takePhotoSignature.equals("0")) {
            tvTakePhotoSignature.setVisibility(View.VISIBLE);
        } else {
            tvTakePhotoSignature.setVisibility(View.GONE);
        }

        if (setting_ms_is_show_handwriting.equals("0")) {
            tvHandwriting.setVisibility(View.VISIBLE);
        } else {
            tvHandwriting.setVisibility(View.GONE);
        }

        //拍摄圆形印章
        tvCircleSeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each add option sets addIsClick. The circle option first asks for camera or
                // album, while the square, photo-signature and hand-drawn options open
                // NewSealActivity directly with their own type value.
                addIsClick = 1;

                cameraOrAlbum();

                dismissPopupWindow();

            }
        });

        //拍摄方形印章
        tvSquareSeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addIsClick = 1;

                Intent intent = new Intent(getActivity(), NewSealActivity.class)
                        .putExtra("userType", 0)
                        .putExtra("type", 1);
                startActivity(intent);

                dismissPopupWindow();

            }
        });

        //拍摄签名
        tvTakePhotoSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addIsClick = 1;

                Intent intent = new Intent(getActivity(), NewSealActivity.class)
                        .putExtra("userType", 0)
                        .putExtra("type", 3);
                startActivity(intent);

                dismissPopupWindow();

            }
        });

        //手绘印章
        tvHandwriting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addIsClick = 1;

                Intent intent = new Intent(getActivity(), NewSealActivity.class)
                        .putExtra("userType", 0)
                        .putExtra("type", 0);
                startActivity(intent);

                dismissPopupWindow();

            }
        });

        //关闭印章选择弹出窗口
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissPopupWindow();

            }
        });

        // Outside touches are turned off, so tapping the popup's own background is how it closes
        // without choosing an option.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissPopupWindow();

            }
        });

    }

    /**
     * Creates the popup on first use and shows it at the top-left of the fragment's root layout;
     * while it is showing, a second tap on the add cell does nothing.
     */
    private void showPopupWindow() {

        //弹窗初始化
        if (popupWindow == null) {

            initPopupWindow();

        }

        if (!popupWindowIsShowing) {

            popupWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_fragment_seal_left), Gravity.NO_GRAVITY, 0, 0);
            popupWindowIsShowing = true;

        }

    }

    /**
     * Does nothing if the popup was never built or is already hidden, so every option can call it
     * unconditionally after acting.
     */
    private void dismissPopupWindow() {

        if ((popupWindow != null) && popupWindowIsShowing) {

            popupWindow.dismiss();
            popupWindowIsShowing = false;

        }

    }

    //拍照或从相册中选择
    private void cameraOrAlbum() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_camera_or_album,null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView camera = view.findViewById(R.id.tv_item_camera_or_album_camera);
        TextView album = view.findViewById(R.id.tv_item_camera_or_album_album);

        //拍照
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), NewSealActivity.class)
                        .putExtra("userType", 1)
                        .putExtra("type", 1);
                startActivity(intent);

                dialog.cancel();

            }
        });

        //从相册中选择
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), NewSealActivity.class)
                        .putExtra("userType", 1)
                        .putExtra("type", 2);
                startActivity(intent);

                dialog.cancel();

            }
        });

    }

    /**
     * Reads every signing certificate from the provider, keeps the one whose subject item matches
     * commonCert and starts the seal lookup for it; any exception, including one from encoding the
     * certificate, is only logged.
     */
    private void displaySealLeft() {

        try {

            //获取本地证书
            List<Cert> certList = new ArrayList<>();
            // Example: a count of 3 reads the certificates at indexes 0, 1 and 2; the provider
            // manager is obtained again for each call.
            int count = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < count; i++) {

                certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));

            }

            /**
             * 按CN匹配本地证书，匹配到的证书用于显示印章
             * */
            for (int j = 0; j < certList.size(); j++) {

                // The loop does not stop at a match, so when several certificates carry the same
                // subject item the last one wins.
                if (commonCert.equals(certList.get(j).getSubjectItem(7, 0))) {

                    cert =  certList.get(j);

                    // Encoded without line breaks, this is the certificate text that saveSealHash
                    // sends alongside the chosen seal.
                    certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);

                }

            }

            if (cert != null) { //对应证书不存在，cert为空

                getSealParserListByCert();

            }else {

                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();

            }

        }catch (Exception e) {

            Log.e("wkException", e.toString());

        }

    }

    @SuppressLint("StaticFieldLeak")
    private void getSealParserListByCert() {

        new AsyncTask<Void, List<ISealParser>, List<ISealParser>>() {

            @Override
            protected List<ISealParser> doInBackground(Void... params) {

                try {

                    SealManager sealManager = new SealManager(getActivity());
                    Log.e("wk", cert.getSubjectItem(7, 0));
                    if (!ConfigManager.getSealHscCloudEnable()) {

                        iSealParserList = sealManager.getSealParserListByCert(cert, System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)));

                    } else {

                        iSealParserList = sealManager.getSealParserListByCert(cert, System.getProperty("seal.hsc.url", getString(R.string.HscCloudURL)));

                    }

                } catch (Exception e) {

                    Log.e("wkException", e.toString());

                }

                // Returns the field, so after an exception this is the list onResume cleared,
                // which is empty, and onPostExecute takes its no-seal branch.
                return iSealParserList;

            }

            @Override
            protected void onPostExecute(List<ISealParser> iSealParserList) {
                super.onPostExecute(iSealParserList);

                // With seals, each is wrapped unchecked in a SignatureBean and confirm is shown;
                // with none, the grid still gets an adapter over the empty list and confirm is
                // hidden.
                if (iSealParserList.size() > 0) {

                    tvNoData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    tvConfirm.setVisibility(View.VISIBLE);
                    for (ISealParser iSealParser : iSealParserList) {

                        SignatureBean signatureBean = new SignatureBean();
                        signatureBean.setiSealParser(iSealParser);
                        signatureBean.setChecked(false);

                        signatureBeanArrayList.add(signatureBean);

                    }

                    Log.e("wk", "Left个数==" + SealLeftFragment.this.iSealParserList.size());

                    sealLeftAdapter = new SealLeftAdapter(getActivity(), signatureBeanArrayList, userType);
                    gridView.setAdapter(sealLeftAdapter);
                    sealLeftAdapter.notifyDataSetChanged();

                } else {

                    tvNoData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    tvConfirm.setVisibility(View.GONE);

                    Log.e("wk", "Left个数==" + SealLeftFragment.this.iSealParserList.size());

                    sealLeftAdapter = new SealLeftAdapter(getActivity(), signatureBeanArrayList, userType);
                    gridView.setAdapter(sealLeftAdapter);
                    sealLeftAdapter.notifyDataSetChanged();

                }

            }
        }.execute();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.tv_seal_left_cancel) {

            getActivity().finish();

        } else if (id == R.id.tv_seal_left_confirm) {

            if (!TextUtils.isEmpty(sealB64)) {

                // opType 9 shows a message pointing the user to the PC side, opType 17 opens the
                // non-cancelable counting dialog, and other values get a plain wait message.
                if (opType == 9) {

                    createMyDialog("请在PC端盖章···");

                    showMyDialog();

                } else if (opType == 17) { //二维码签名-多个文件

                    showSealWaitingDialog();

                } else {

                    createMyDialog("请稍候···");

                    showMyDialog();

                }

                // When an add option was used in this fragment, the same dispatch runs five
                // seconds later from a new main-thread Handler instead of at once.
                if (addIsClick == 1) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (opType == 18) {

                                sealString();

                            } else {

                                saveSealHash();

                            }

                        }
                    }, 5 * 1000);

                } else {

                    if (opType == 18) {

                        sealString();

                    } else {

                        saveSealHash();

                    }

                }

            }

        }

    }

    /**
     * Runs on its own thread because it opens the device and signs. Looper.prepare lets code
     * inside create Handlers or Toasts; the looper is quit at once, so Looper.loop at the end
     * returns and this thread ends after signing.
     */
    private void sealString() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();
                Looper.myLooper().quit();

                try {

                    // loadSeals reads the seal table from the device, so it runs after the device
                    // is opened and logged in.
                    sealFactory = new SealFactory(getActivity());

                    cert.getContainer().getDevice().open();
                    cert.getContainer().getDevice().login("123456");

                    sealFactory.loadSeals(); // 加载设备上的印章表

                    // The string is signed in its decoded UTF-8 form; originalB64 keeps the
                    // Base64 text, so a confirm after a failure decodes it again from the start.
                    String original = new String(org2.bouncycastle.util.encoders.Base64.decode(originalB64), "utf-8");

                    Log.e("wk", "originalB64==" + originalB64);

                    // Signs with the seal chosen in the grid; the result stays in the field until
                    // saveSealResult uploads it.
                    sealStringResult = sealFactory.SignSeal(sealSN, original);

                    Log.e("wk", "sealStringResult==" + sealStringResult);

                    // setPackage keeps the broadcast inside this app, matching the receiver
                    // registered in initData; any exception above, such as an undecodable
                    // originalB64, sends the failed action instead.
                    Intent intent = new Intent();
                    intent.setAction("com.sealLeft.success");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);

                } catch (Exception e) {

                    Log.e("wkException", e.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.sealLeft.failed");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);

                }

                Looper.loop();

            }
        }).start();

    }

    /**
     * Uploads the on-device signing result for serviceNo and hides the progress dialog first. An
     * empty or HTML reply stops with a message; status 0 goes on to the usage log, and any other
     * status shows the server message and closes the activity.
     */
    private void saveSealResult() {

        SendRequest.saveSealResult(getActivity(), serviceNo, sealStringResult, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                hideMyDialog();

                Log.e("wkSuccess", result);

                if (result.contains("html>") || TextUtils.isEmpty(result)) {

                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                } else {

                    MainBean mainBean = JSON.parseObject(result, MainBean.class);

                    if (mainBean.getStatus() == 0) {

                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();

                        saveSealAuthLog();

                    } else {

                        Toast.makeText(getActivity(), "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();

                        getActivity().finish();

                    }

                }

            }

            @Override
            public void onFailure(Throwable ex) {

                hideMyDialog();

                Log.e("wkFailure", ex.toString());

                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * dialog提示弹窗
     * */
    private void showSealWaitingDialog() {

        // Shows the non-cancelable opType 17 dialog and binds tvDescribe and tvNumber, which later
        // steps update as files are signed; its end row cancels the dialog and closes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_seal_waiting, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false); //设置点击空位置不消失

        tvDescribe = view.findViewById(R.id.tv_item_seal_waiting_describe);
        tvNumber = view.findViewById(R.id.tv_item_seal_waiting_number);
        LinearLayout llEnd = view.findViewById(R.id.ll_item_seal_waiting_end);
        llEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();

                getActivity().finish();

            }
        });

    }

    /**
     * First step of the hash path: sends the selected seal, the current sealhash and certB64 for
     * serviceNo, and on status 0 starts polling with getSealHash. On the first confirm, sealhash
     * is still empty.
     */
    private void saveSealHash() {

        SendRequest.saveSealHash(getContext(), serviceNo, sealB64, sealhash, certB64, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                //后台可能返回HTML页面，先判断再解析，避免解析崩溃

                Log.e("wkSuccess", result);

                if (result.contains("html>")) {

                    hideMyDialog();

                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                } else {

                    MainBean mainBean = JSON.parseObject(result, MainBean.class);

                    if (mainBean.getStatus() == 0) {

                        getSealHash();

                    } else {

                        hideMyDialog();

                        Toast.makeText(getActivity(), "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();

                    }

                }

            }

            @Override
            public void onFailure(Throwable ex) {

                hideMyDialog();

                Log.e("wkFailure", ex.toString());

                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Polls the server for the hash to sign. An empty hash, or in opType 17 an unchanged update
     * time, schedules another call two seconds later on the handler field; otherwise the hash is
     * routed by the opType in the reply and by its shape.
     */
    private void getSealHash() {

        SendRequest.getSealHash(getContext(), serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                Log.e("wkSuccess", result);

                if (result.contains("html>")) { //防止报错

                    hideMyDialog();

                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                } else {

                    GetSealHashBean getSealHashBean = JSON.parseObject(result, GetSealHashBean.class);

                    // A non-zero status ends polling, hides the dialog and shows the server
                    // message.
                    if (getSealHashBean.getStatus() == 0) {

                        sealhash = getSealHashBean.getData().getSealhash();

                        if (TextUtils.isEmpty(sealhash)) { //hash尚未生成，2秒后重新查询

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSealHash();
                                }
                            }, 2 * 1000);

                        } else {

                            // The branch uses the opType from the reply, not the fragment's own. 9
                            // signs the hash with the certificate, and 17 does the same but only
                            // once per update time; otherwise a comma marks several seal hashes,
                            // and a single hash goes to seal.
                            if (getSealHashBean.getData().getOpType() == 9) {

                                signHash();

                            } else if (getSealHashBean.getData().getOpType() == 17) { //二维码签名-多个文件

                                // Example: after the first file updateTime holds 1000. A reply
                                // carrying 1000 again is the file already signed, so polling
                                // continues; a reply carrying 2000 is stored and signed as file
                                // sealFileNumber plus one.
                                if (updateTime == getSealHashBean.getData().getUpdateTime()) {

                                    updateTime = getSealHashBean.getData().getUpdateTime();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSealHash();
                                        }
                                    }, 2 * 1000);

                                } else {

                                    Log.e("wk", "时间不一样");

                                    updateTime = getSealHashBean.getData().getUpdateTime();

                                    tvDescribe.setText("正在签署第" + (sealFileNumber + 1) + "份文件");

                                    signHash();

                                }

                            } else if (sealhash.contains(",")) { //联签（一次多个印章）

                                /**
                                 * 联签：一次返回多个以逗号分隔的hash，逐个签名后拼接提交
                                 * */

                                sealHashArray = sealhash.split(",");

                                // split drops trailing empty strings, so "h1,h2," yields two
                                // hashes, and seals then signs them in order from index 0.
                                sealHashCount = sealHashArray.length;

                                seals(sealHashArray[0], 0);

                            } else {

                                seal();

                            }



                        }

                    } else {

                        hideMyDialog();

                        Toast.makeText(getActivity(), "" + getSealHashBean.getMsg(), Toast.LENGTH_LONG).show();

                    }

                }

            }

            @Override
            public void onFailure(Throwable ex) {

                hideMyDialog();

                Log.e("wkFailure", ex.toString());

                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Signs one hash of a multi-seal round through the seal component and chains to the next index
     * from its success callback, so the hashes are signed strictly one after another. Example with
     * three hashes: indexes 0, 1 and 2 each append, giving "s0,s1,s2,", which is trimmed to
     * "s0,s1,s2" and submitted once.
     */
    private void seals(String sealHash, int index) {

        try {

            JSONObject jsonObject = new JSONObject();
            // The request carries this instance's file name, the decoded digest bytes and the
            // selected seal's serial number; the listener receives the signature bytes under
            // "signature".
            jsonObject.put("fileName", fileName);
            jsonObject.put("digest", org2.bouncycastle.util.encoders.Base64.decode(sealHash));
            jsonObject.put("sealSN", sealSN);

            new GetSealResult(getActivity()).SignResult(jsonObject, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObjectSucceed) {

                    try {

                        byte[] signByte = (byte[]) jsonObjectSucceed.get("signature");
                        String signB64 = Base64.encodeToString(signByte, Base64.NO_WRAP) + ",";
                        signB64s = signB64s + signB64;

                        if ((index + 1) < sealHashCount) { //还有未签名的hash，继续签下一个

                            seals(sealHashArray[index + 1], index + 1);

                        } else { //全部签完，去掉末尾逗号后提交

                            signB64s = signB64s.substring(0, signB64s.lastIndexOf(","));

                            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert,signB64s, new MOkCallBack() {
                                @Override
                                public void onSuccess(String result) {

                                    Log.e("wkSuccess", result);

                                    if (result.contains("html>")) { //防止报错

                                        hideMyDialog();

                                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                                    } else {

                                        MainBean mainBean = JSON.parseObject(result, MainBean.class);

                                        if (mainBean.getStatus() == 0) {

                                            Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();

                                            saveSealAuthLog();

                                        } else {

                                            Toast.makeText(getActivity(), "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();

                                            getActivity().finish();

                                        }

                                    }

                                }

                                @Override
                                public void onFailure(Throwable ex) {

                                    Log.e("wkFailure", ex.toString());

                                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

                                    getActivity().finish();

                                }
                            });

                        }

                    } catch (Exception e) {

                        Log.e("wkException", e.toString());

                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                    }

                }

                // A signing failure from the seal component ends the whole flow: the message is
                // shown, the dialog is hidden and the activity closes.
                @Override
                public void onSealResultFailed(String erroInfo) {

                    Toast.makeText(getActivity(), erroInfo, Toast.LENGTH_LONG).show();

                    hideMyDialog();

                    getActivity().finish();

                }
            });

        } catch (Exception e) {

            // Errors while building the request, such as invalid Base64 in the hash, are only
            // logged here.
            Log.e("wkException", e.toString());

        }

    }

    /**
     * Single-hash form of seals: signs sealhash with the selected seal through the seal component
     * and submits the one signature with passCode and commonCert for serviceNo. Status 0 leads to
     * the usage log; any other status, a network failure or a signing failure closes the activity.
     */
    private void seal() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName", fileName);
            jsonObject.put("digest", org2.bouncycastle.util.encoders.Base64.decode(sealhash));
            jsonObject.put("sealSN", sealSN);

            new GetSealResult(getActivity()).SignResult(jsonObject, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {

                    try {

                        // The seal component returns raw signature bytes, which are encoded here
                        // without line breaks for the submit request.
                        byte[] signByte = (byte[]) jsonObject.get("signature");
                        String signB64 = Base64.encodeToString(signByte, Base64.NO_WRAP);
                        Log.e("wkSignB64", signB64);

                        SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                            @Override
                            public void onSuccess(String result) {

                                Log.e("wkSuccess", result);

                                if (result.contains("html>")) { //防止报错

                                    hideMyDialog();

                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                                } else {

                                    MainBean mainBean = JSON.parseObject(result, MainBean.class);

                                    if (mainBean.getStatus() == 0) {

                                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();

                                        saveSealAuthLog();

                                    } else {

                                        Toast.makeText(getActivity(), "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();

                                        getActivity().finish();

                                    }

                                }

                            }

                            @Override
                            public void onFailure(Throwable ex) {

                                Log.e("wkFailure", ex.toString());

                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

                                getActivity().finish();

                            }
                        });

                    } catch (Exception e) {

                        Log.e("wkException", e.toString());

                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                    }

                }

                @Override
                public void onSealResultFailed(String erroInfo) {

                    Toast.makeText(getActivity(), erroInfo, Toast.LENGTH_LONG).show();

                    hideMyDialog();

                    getActivity().finish();

                }
            });

        } catch (Exception e) {

            Log.e("wkException", e.toString());

        }

    }

    /**
     * Signs the decoded hash directly with the matched certificate after opening and logging in to
     * its device, without the seal component, and submits the Base64 signature. It is reached when
     * the reply's opType is 9 or 17, and any exception while signing or sending is logged and
     * closes the activity.
     */
    private void signHash() {

        try {

            byte[] needToBeSign = org2.bouncycastle.util.encoders.Base64.decode(sealhash);
            cert.getContainer().getDevice().open();
            cert.getContainer().getDevice().login("123456");
            byte[] signBytes = cert.sign(needToBeSign);
            String signB64 = Base64.encodeToString(signBytes, Base64.NO_WRAP);
            Log.e("wkSignB64", signB64);

            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                @Override
                public void onSuccess(String result) {

                    Log.e("wkSuccess", result);

                    if (result.contains("html>")) { //防止报错

                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();

                    } else {

                        MainBean mainBean = JSON.parseObject(result, MainBean.class);

                        if (mainBean.getStatus() == 0) {

                            Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();

                            saveSealAuthLog();

                        } else {

                            Toast.makeText(getActivity(), "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();

                            getActivity().finish();

                        }

                    }

                }

                @Override
                public void onFailure(Throwable ex) {

                    Log.e("wkFailure", ex.toString());

                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();

                    getActivity().finish();

                }
            });

        } catch (Exception e) {

            Log.e("wkException", e.toString());

            getActivity().finish();

        }

    }

    /**
     * 签章完成后记录印章使用日志
     * */
    private void saveSealAuthLog() {

        SendRequest.saveSealAuthLog(getContext(), passCode, userId, sealSN, fileName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {

                Log.e("wkSuccess", result);

                if (opType == 17) { //二维码签名-多个文件，继续等待下一份

                    tvDescribe.setText("正在等待接收文件...");

                    // Example: after the second file sealFileNumber is 2, the dialog shows two
                    // files signed, and getSealHash announces the next one as file 3.
                    sealFileNumber++;

                    tvNumber.setText("已签署" + sealFileNumber + "份文件");

                    getSealHash();

                } else {

                    getActivity().finish();

                }

            }

            @Override
            public void onFailure(Throwable ex) {

                Log.e("wkFailure", ex.toString());

                if (opType == 17) { //二维码签名-多个文件，继续等待下一份

                    tvDescribe.setText("正在等待接收文件...");

                    sealFileNumber++;

                    tvNumber.setText("已签署" + sealFileNumber + "份文件");

                    getSealHash();

                } else {

                    getActivity().finish();

                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);

        getActivity().unregisterReceiver(broadcastReceiver);

    }

}

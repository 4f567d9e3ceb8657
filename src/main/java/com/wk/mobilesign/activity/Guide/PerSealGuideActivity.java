/*
 * Offers personal seal-creation choices. Three of them open NewSealActivity with fixed extras and
 * close the guide, while auto-make builds a seal image from the signing certificate and submits it
 * from a worker thread. On that thread autoNewSeal shrinks the image to fit size limits,
 * Base64-encodes it, fills a SealRequest and calls SyncUtils.newSealApplyBind. The worker reports
 * only through handler messages, and the handler hides the progress dialog, shows a toast and
 * finishes the activity.
 */
package com.wk.mobilesign.activity.Guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.crypto.Cert;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.model.SealRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerSealGuideActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvSkip;
    private LinearLayout llHandwriting,llPaperSignature,llSquareSeal,llAutoSeal;
    @Override
    public int intiLayout() {
        return R.layout.activity_per_seal_guide;
    }

    @Override
    public void initView() {
        tvSkip = findViewById(R.id.tv_per_seal_guide_skip);
        llHandwriting = findViewById(R.id.ll_per_seal_guide_handwriting);
        llPaperSignature = findViewById(R.id.ll_per_seal_guide_take_photo_paper_signature);
        llSquareSeal = findViewById(R.id.ll_per_seal_guide_take_photo);
        llAutoSeal = findViewById(R.id.ll_per_seal_guide_auto_make);


        tvSkip.setOnClickListener(this);
        llHandwriting.setOnClickListener(this);
        llPaperSignature.setOnClickListener(this);
        llSquareSeal.setOnClickListener(this);
        llAutoSeal.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }


    /**
     * The first three branches send the same extras as the company guide's handwriting,
     * paper-signature and square-seal choices. Auto-make does not finish here, because the handler
     * closes the screen once the worker reports; the dialog is shown first since the handler hides
     * it on any message.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_per_seal_guide_skip) {
            finish();
        } else if (id == R.id.ll_per_seal_guide_handwriting) {
            startActivity(new Intent(PerSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 0));
            finish();
        } else if (id == R.id.ll_per_seal_guide_take_photo_paper_signature) {
            startActivity(new Intent(PerSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 3));
            finish();
        } else if (id == R.id.ll_per_seal_guide_take_photo) {
            startActivity(new Intent(PerSealGuideActivity.this, NewSealActivity.class)
                    .putExtra("userType", 0)
                    .putExtra("type", 1));
            finish();
        } else if (id == R.id.ll_per_seal_guide_auto_make) {
            createMyDialog("请稍候···");
            showMyDialog();
            autoNewSeal();
        }
    }
    /**
     * Built without a Looper argument while the activity is created on the main thread, so it
     * binds to that thread's Looper. Its dialog and toast calls therefore run on the UI thread,
     * even though the messages come from the worker. A what of 0 means success; any other value
     * counts as failure.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideMyDialog();
            if(msg.what ==0){
                Toast.makeText(PerSealGuideActivity.this, "办理成功", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(PerSealGuideActivity.this, "办理失败", Toast.LENGTH_LONG).show();
            }
            finish();
        };
    };
    /**
     * The certificate is read on the calling thread before the worker starts, and the final local
     * is what the Runnable captures. Each path through run sends one message: 0 after the bind
     * call returns, and 1 when there is no certificate or anything in the try block throws,
     * including newSealApplyBind.
     */
    private void autoNewSeal(){
        final Cert cert = CertUtil.getSignCert(PerSealGuideActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(cert != null){
                        String passCode = SPUtils.getString("passCode","");
                        String deviceId = SPUtils.getString("deviceId","");
                        Bitmap bitmap = SyncUtils.genSealBitmap(PerSealGuideActivity.this, cert.getSubjectItem(0, 0));
                        Log.e("bitmapBytes0--H",bitmap.getHeight()+"");
                        Log.e("bitmapBytes0--W",bitmap.getWidth()+"");
                        // Bitmaps 200 pixels tall or more are forced to 180x180 whatever their
                        // width, so their aspect ratio is not kept. Shorter bitmaps keep their
                        // size.
                        if(bitmap.getHeight()>=200){
                            bitmap =  resizeImage(bitmap,180,180);
                        }
                        Log.e("bitmapBytes0--H222",bitmap.getHeight()+"");
                        Log.e("bitmapBytes0--W222",bitmap.getWidth()+"");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapBytes = baos.toByteArray();
                        Log.e("bitmapBytes0",bitmapBytes.length+"");
                        String encodedImage="";
                        // 18*1024 is 18432 bytes. A larger PNG goes through saveBitmapToPNG, which
                        // rescales it and writes it under a name made of the current time in
                        // yyyyMMddHHmmss form plus "auto.png"; the file is then Base64-encoded.
                        // That call recycles the bitmap, which is not used after this branch.
                        // Smaller PNGs are encoded from memory with NO_WRAP, so no line breaks
                        // enter the request.
                        if(bitmapBytes.length>18*1024){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String format = sdf.format(new Date());
                            File file=saveBitmapToPNG(bitmap, Environment.getExternalStorageDirectory().getPath()+"/yizhengqian/"+format+"auto.png");
                            encodedImage = WKUtils.encodeBase64File(file.getPath());
                            Log.e("bitmapBytes0--1111--",encodedImage.getBytes().length+"");
                        }else{
                            encodedImage = android.util.Base64.encodeToString(bitmapBytes,android.util.Base64.NO_WRAP);
                            Log.e("bitmapBytes0--222--",bitmapBytes.length+"");
                        }
                        // The certificate goes in DER form as unwrapped Base64, and the seal type
                        // and id are sent as empty strings. Width and height come from string
                        // resources, not from the bitmap's pixel size.
                        SealRequest sealRequest = new SealRequest(false);
                        sealRequest.setCertB64(android.util.Base64.encodeToString(cert.getX509Certificate().getEncoded(), android.util.Base64.NO_WRAP));
                        sealRequest.setPassCode(passCode);
                        sealRequest.setSealB64(encodedImage);
                        sealRequest.setSealName("系统自动生成印章");
                        sealRequest.setSealType("");
                        sealRequest.setSealId("");
                        sealRequest.setDeviceSN(deviceId);
                        sealRequest.setSealWidth(getString(R.string.ms_seal_width_server));
                        sealRequest.setSealHeight(getString(R.string.ms_seal_height_server));
                        SyncUtils.newSealApplyBind(PerSealGuideActivity.this, sealRequest);
                        Log.e("wk","newSealApplyBind==success");
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        Log.e("wk","证书不存在，系统不能自动生成印章");
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Log.e("wkException",e.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }
    /**
     * Tries four scales in turn and keeps the first whose PNG is under 16 KB; if none qualifies,
     * the 20% version is written. The parent directory is not created here, so it must already
     * exist. Open or write failures are only logged, and the File is still returned. The input
     * bitmap is recycled before returning, so callers must not use it afterwards.
     */
    public static File saveBitmapToPNG(Bitmap bitmap, String path)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("bitmapBytes0--压缩开始--",width+"");
        Log.e("bitmapBytes0--压缩开始--",height+"");
        // 逐步缩小图片（80%、60%、40%、20%），直到 PNG 数据小于 16KB
        for(int i= 1;i<5;i++){
            baos.reset(); // 重置baos,清空baos
            // size runs 8, 6, 4 and 2. For a 180x180 input this gives sides of 144, 108, 72 and 36
            // pixels, and the integer division rounds down.
            int size = 10-i*2;
            int dstWidth = (width*size)/10;
            int dstHeight = (height*size)/10;
            Bitmap resizeBitmap;
            resizeBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
            Canvas canvas = new Canvas(resizeBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(resizeBitmap, 0, 0, null);
            resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            // Integer division rounds down to whole kilobytes, so 16383 bytes gives 15 and stops
            // the loop, while 16384 gives 16 and moves on to the next scale.
            long dataSize = byteArray.length / 1024;
            Log.e("baos!!!!!!!", dataSize + "");
            if (dataSize < 16) {// 16KB以下
                break;
            }
        }



        File file = new File(path);
        Log.e("cccccccccccccccc", "+" + file);


        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            try {
                Log.e("baos1111111",baos.toByteArray().length+"");
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();

            } catch (IOException e) {
                Log.e("ccc", e.getMessage());
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("ccc", e.getMessage());
            e.printStackTrace();
        }
        recycleBitmap(bitmap);
        return file;
    }
    /**
     * Accepts any number of bitmaps and skips null or already-recycled entries, so a second call
     * on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }
    /**
     * Scales each axis on its own, so the aspect ratio is kept only when w/h matches the source.
     * For example, 400x300 to 180x180 gives factors of 0.45 and 0.6. The filter flag set to true
     * smooths the scaled pixels.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Bitmap resizedBitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }
}

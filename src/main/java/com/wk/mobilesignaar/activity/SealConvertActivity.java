/*
 * Starts the camera as soon as data is initialised, writing the photo to a timestamped file. On a
 * good result it uploads the photo and downloads the converted image from the path the backend
 * returns. filename ties the two files together: the photo is <stamp>photo.jpg and the download is
 * <stamp>template.png, both in the yizhengqian folder. Each path ends in finish, so the screen
 * never outlives one capture: a failure first hides the dialog (if shown) and shows a toast.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.ImgToSealBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collects a seal or signature by camera: takes a photo, has the backend turn it into a seal
 * image (cvt/seal with the color and cut extras), downloads that and passes both to
 * SealCompareActivity (type 1) with the userType, color, cut, yzqAddImage and title extras.
 */
public class SealConvertActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks to recognise the camera's answer.
     */
    private static final int TAKE_PHOTO = 0x68;
    /**
     * color defaults to "0" and cut to "1" unless the intent carries them. Both go into the upload
     * and on to SealCompareActivity.
     */
    private String color = "0";
    private String cut = "1";
    private String photoPath = "";
    private String filename = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_new_seal;
    }

    @Override
    public void initView() {
        createMyDialog("正在转换，请稍候");
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("color")) {
            color = getIntent().getStringExtra("color");
        }
        if (getIntent().hasExtra("cut")) {
            cut = getIntent().getStringExtra("cut");
        }
        // A 14-digit year-to-second stamp that names both this round's photo and its converted
        // image.
        filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        try {
            // isExistDir can throw IOException. The screen then closes before the camera is
            // started.
            photoPath = DownloadUtil.isExistDir("yizhengqian") + "/" + filename + "photo.jpg";
        } catch (IOException e) {
            SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
            finish();
            return;
        }
        File photo = new File(photoPath);
        // Below Android 7.0 a file Uri is passed as is. From 7.0 on, a FileProvider content Uri
        // with the package's .provider.mobilesignaar authority is used, because file Uris handed
        // to other apps are rejected there.
        Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(photo)
                : FileProvider.getUriForFile(this, getPackageName() + ".provider.mobilesignaar", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes on any other request code, on cancel, or when the camera left no file at
        // photoPath.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || !new File(photoPath).exists()) {
            finish();
            return;
        }
        showMyDialog();
        SendRequest.uploadImgFile2template(getApplicationContext(), new File(photoPath), color, cut, "0", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (result.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(getApplicationContext(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                ImgToSealBean bean = JSON.parseObject(result, ImgToSealBean.class);
                // Status 0 and 1 both count as success, but only when data is present. The
                // returned seal path is prefixed with the base address to form the download URL.
                if ((bean.getStatus() == 0 || bean.getStatus() == 1) && bean.getData() != null) {
                    download(MyUrl.getInstance(getApplicationContext()).getBaseIp() + bean.getData().getSealPath());
                } else {
                    hideMyDialog();
                    Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void download(String url) {
        final String name = filename + "template.png";
        // Each listener callback switches to the UI thread before touching the dialog or starting
        // an activity.
        DownloadUtil.get().download1(url, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideMyDialog();
                        try {
                            // The compare screen gets the original photo path and the downloaded
                            // file's path, built from the same folder and name the download used.
                            Intent intent = new Intent(SealConvertActivity.this, SealCompareActivity.class)
                                    .putExtra("orginPath", photoPath)
                                    .putExtra("operatedPath", DownloadUtil.isExistDir("yizhengqian") + "/" + name)
                                    .putExtra("type", 1)
                                    .putExtra("color", color)
                                    .putExtra("cut", cut);
                            // Optional extras are forwarded only when present. userType falls back
                            // to -1 only if it is present but not an int.
                            if (getIntent().hasExtra("userType")) {
                                intent.putExtra("userType", getIntent().getIntExtra("userType", -1));
                            }
                            if (getIntent().hasExtra("yzqAddImage")) {
                                intent.putExtra("yzqAddImage", getIntent().getStringExtra("yzqAddImage"));
                            }
                            if (getIntent().hasExtra("title")) {
                                intent.putExtra("title", getIntent().getStringExtra("title"));
                            }
                            startActivity(intent);
                        } catch (IOException e) {
                            SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                        }
                        // Finishes whether or not the compare screen could be started.
                        finish();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideMyDialog();
                        Toast.makeText(getApplicationContext(), "下载图片失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        }, name);
    }
}

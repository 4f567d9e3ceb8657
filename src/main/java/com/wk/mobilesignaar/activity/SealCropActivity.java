/*
 * Lets the user pick or receive an image, crop it, save the crop as a timestamped PNG in external
 * storage, upload it for conversion into a seal template, download the converted result and open
 * SealCompareActivity with both files. initData loads the image from the "imgUri" extra or opens
 * the gallery picker, whose answer arrives in onActivityResult. Tapping the right button sets
 * filename and sealPath and then starts an asynchronous crop. The save listener asks for
 * confirmation, and its positive button passes those same fields to convertSeal, which leads to
 * downloadFile and then downloadSuccess. The progress dialog is built once in initView and is
 * shown and hidden around the network steps.
 */
package com.wk.mobilesignaar.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.ImgToSealBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SealCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks to recognise the gallery picker's answer.
     */
    private static int SELECT_PHOTO = 0x67;
    private CropIwaView cropView;
    private TextView seal_crop_left_tv, seal_crop_center_tv, seal_crop_right_tv;
    private ImageView seal_crop_guide_im;
    /**
     * Uri of the uncropped image, kept so the center button can put it back after a crop has
     * replaced the view's image.
     */
    private Uri imageUri;
    /**
     * Sent unchanged as upload parameters by convertSeal; nothing in this class reassigns color or
     * cut.
     */
    private String color = "0";
    private String cut = "1";
    private ProgressDialog pDialog;
    /**
     * Absolute path of the most recent crop output, reassigned on every right-button tap and read
     * later by the confirm dialog and by downloadSuccess; it is empty until the first crop.
     */
    private String sealPath = "";
    /**
     * 14-digit "yyyyMMddHHmmss" timestamp shared by the crop file name (timestamp + "seal.png")
     * and the downloaded template name (timestamp + "template.png").
     */
    private String filename = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_corp;
    }

    @Override
    public void initView() {
        cropView = findViewById(R.id.seal_crop_v);
        seal_crop_guide_im = findViewById(R.id.seal_crop_guide_im);
        seal_crop_left_tv = findViewById(R.id.seal_crop_left_tv);
        seal_crop_right_tv = findViewById(R.id.seal_crop_right_tv);
        seal_crop_center_tv = findViewById(R.id.seal_crop_center_tv);
        seal_crop_left_tv.setOnClickListener(this);
        seal_crop_right_tv.setOnClickListener(this);
        seal_crop_center_tv.setOnClickListener(this);
        seal_crop_center_tv.setVisibility(View.INVISIBLE);
        // The dialog is only configured here; convertSeal is the first caller that shows it.
        createMyDialog("正在转换，请稍候");
    }

    @Override
    public void initData() {
        // With an "imgUri" extra the picker is skipped; otherwise the image is loaded later, in
        // onActivityResult.
        if (getIntent().hasExtra("imgUri")) {
            imageUri = getIntent().getParcelableExtra("imgUri");
            cropView.setImageUri(imageUri);
        } else {
            selectImg();
        }
        // Runs after cropView.crop has written the file: it shows the cropped image, reveals the
        // center button for going back to the original, and asks whether to upload.
        cropView.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
            @Override
            public void onCroppedRegionSaved(Uri uri) {
                seal_crop_center_tv.setVisibility(View.VISIBLE);
                cropView.setImageUri(uri);
                AlertDialog.Builder builder = new AlertDialog.Builder(SealCropActivity.this);
                builder.setTitle("印模转换");
                builder.setMessage("是否上传");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the sealPath and filename fields rather than the callback's uri;
                        // onClick set them to the same file just before cropping.
                        convertSeal(new File(sealPath), filename);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        String userId = SPUtils.getString("userId", "");
        guide();
    }

    private void guide() {
        // One fade-in and one fade-out of 600 ms each, shared by all three guide pages.
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);
        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);
        // With label "page", setShowCounts(1) and alwaysShow(false), NewbieGuide shows this
        // three-page sequence once. Pages cannot be dismissed by tapping anywhere, so each page
        // supplies its own buttons.
        NewbieGuide.with(this)
                .setLabel("page")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                    }
                })
                .setOnPageChangedListener(new OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int page) {

                    }
                })
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.ms_layout_guide0)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                ImageView ms_guide0_pass = view.findViewById(R.id.ms_guide0_pass);
                                ImageView ms_guide0_next = view.findViewById(R.id.ms_guide0_next);

                                ms_guide0_next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Page indexes start at 0, so this moves from the first
                                        // page to the second.
                                        controller.showPage(1);
                                    }
                                });

                                ms_guide0_pass.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Skipping removes the whole guide, not just this page.
                                        controller.remove();
                                    }
                                });
                            }
                        })
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.ms_layout_guide1)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                ImageView ms_guide1_pass = view.findViewById(R.id.ms_guide1_pass);
                                ImageView ms_guide1_next = view.findViewById(R.id.ms_guide1_next);

                                ms_guide1_next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Moves to the third and last page (index 2).
                                        controller.showPage(2);
                                    }
                                });

                                ms_guide1_pass.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        controller.remove();
                                    }
                                });
                            }
                        })
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .setLayoutRes(R.layout.ms_layout_guide2)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {
                                ImageView ms_guide2_known = view.findViewById(R.id.ms_guide2_known);
                                ms_guide2_known.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The last page has no next button; its only button closes
                                        // the guide.
                                        controller.remove();
                                    }
                                });
                            }
                        })
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .show();
    }

    @Override
    public void onClick(View view) {
        // Three buttons: left closes the screen, right crops, center restores the original image.
        if (view.getId() == R.id.seal_crop_left_tv) {
            finish();
        } else if (view.getId() == R.id.seal_crop_right_tv) {
            // Second-level precision means two crops within the same second get the same name, and
            // the later one overwrites the earlier file.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = sDateFormat.format(new Date());
            sealPath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + filename + "seal.png";
            Uri fileUri = Uri.fromFile(new File(sealPath));
            CropIwaSaveConfig saveConfig = new CropIwaSaveConfig.Builder(fileUri).build();
            // Cropping is asynchronous; its result arrives in the CropSaveCompleteListener
            // registered in initData.
            cropView.crop(saveConfig);
        } else if (view.getId() == R.id.seal_crop_center_tv) {
            // Restores the uncropped image and hides both the center button and the guide image.
            cropView.setImageUri(imageUri);
            seal_crop_center_tv.setVisibility(View.INVISIBLE);
            seal_crop_guide_im.setVisibility(View.GONE);
        }
    }


    public void selectImg() {
        // Opens the gallery for any image type; the chosen item comes back to onActivityResult
        // under SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel on any request closes this screen, so backing out of the picker leaves nothing
        // half-loaded.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        if (requestCode == SELECT_PHOTO) {
            try {
                // Resolves the content Uri to a file path through the media DATA column. A null
                // intent, a null cursor or a missing column throws and lands in the catch, which
                // shows a toast and closes the screen.
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);

                // The path is turned back into a file Uri so the center button can reload this
                // same image later.
                imageUri = Uri.fromFile(new File(imagePath));
                cropView.setImageUri(imageUri);
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                SyncUtils.showShortToast(getApplicationContext(), "请从相册选取图片");
                finish();
            }
        } else {
            // Any result code other than cancel, arriving for an unknown request, also closes the
            // screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing when the activity is torn down.
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    @Override
    public void createMyDialog(String text) {
        // Reuses the existing dialog, so a second call only changes its message and flags.
        if (pDialog == null) {
            pDialog = new ProgressDialog(SealCropActivity.this);
        }
        pDialog.setMessage(text);
        pDialog.setCanceledOnTouchOutside(false);
        // A spinner that cannot be dismissed by the user stays up until hideMyDialog runs.
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void showMyDialog() {
        try {
            // Skipped while finishing; a BadTokenException from a window that is already gone is
            // caught and only printed.
            if (!this.isFinishing() && pDialog != null) {
                pDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideMyDialog() {
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    /**
     * 转换印模  自动抠图或删除背景
     *
     * @param file
     */
    private void convertSeal(File file, String filename) {
        // A missing crop file gives only a toast, and the dialog is never shown.
        if (file != null && file.exists()) {
            showMyDialog();
            SendRequest.uploadImgFile2template(getApplicationContext(), file, color, cut, "0", new MOkCallBack() {
                @Override
                public void onSuccess(String result) {
                    // A reply containing "html>" is treated as an error page rather than JSON, and
                    // is not parsed.
                    if (result.contains("html>")) {
                        hideMyDialog();
                        Toast.makeText(getApplicationContext(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ImgToSealBean imgToSealBean = JSON.parseObject(result, ImgToSealBean.class);
                    // Statuses 0 and 1 both download the server's sealPath, joined to the base IP,
                    // as filename + "template.png"; status 1 only logs that the image already had
                    // transparency. Any other status hides the dialog and shows an upload failure.
                    // The dialog stays visible during the download and is hidden in its callbacks.
                    if (imgToSealBean.getStatus() == 0) {
                        String dpath = MyUrl.getInstance(getApplicationContext()).getBaseIp() + imgToSealBean.getData().getSealPath();
                        downloadFile(dpath, "/yizhengqian/", filename + "template.png");
                    } else if (imgToSealBean.getStatus() == 1) {
                        Log.e("wk", "图片自带透明度，只做压缩");
                        String dpath = MyUrl.getInstance(getApplicationContext()).getBaseIp() + imgToSealBean.getData().getSealPath();
                        downloadFile(dpath, "/yizhengqian/", filename + "template.png");
                    } else {
                        hideMyDialog();
                        Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    hideMyDialog();
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            SyncUtils.showShortToast(getApplicationContext(), "图片预保存失败");
        }
    }


    /**
     * Download with a completion signal but no progress; success and failure each hide the dialog.
     */
    private void downloadFile(String url, final String savePath, final String filename) {

        //有终结，无进度
        DownloadUtil.get().download1(url, savePath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                hideMyDialog();
                try {
                    // isExistDir turns savePath into the directory path where the file was saved;
                    // an IOException from it is shown as a toast.
                    String downloadPath = DownloadUtil.isExistDir(savePath);
                    downloadSuccess(downloadPath, filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    SyncUtils.showShortToast(getApplicationContext(), e.getMessage());
                }

            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                // The failure callback posts to the UI thread before touching the dialog and
                // toast; the success path calls them directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideMyDialog();
                        Toast.makeText(getApplicationContext(), "下载图片失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, filename);
    }

    private void downloadSuccess(String downloadPath, String filename) {
        // Both the crop and the downloaded template must exist. SealCompareActivity then gets both
        // paths with type 2, and this screen closes, so back does not return to the cropper.
        File toFile = new File(sealPath);
        File fromFile1 = new File(downloadPath + "/" + filename);
        if (toFile.exists() && fromFile1.exists()) {
            Intent intent = new Intent(this, SealCompareActivity.class);
            intent.putExtra("orginPath", sealPath);
            intent.putExtra("operatedPath", downloadPath + "/" + filename);
            intent.putExtra("type", 2);
            startActivity(intent);
            finish();
        } else {
            SyncUtils.showShortToast(getApplicationContext(), "未获取到图片");
        }
    }
}

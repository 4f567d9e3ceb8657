/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the package and hands
 * it to an installer. getInstance stores the context and registers broadcastReceiver. getCheckData
 * sends the request and, when the JSON reports an update, calls showUpdateDialog, whose confirm
 * button leads to showDownloadDialog. The download callbacks never touch views directly; they send
 * package-scoped broadcasts tagged with updateToken, and broadcastReceiver moves the progress bar
 * or installs the file. All state sits in static fields shared by these steps, so getInstance must
 * run first, and most paths that give up on the update send an "update.no.do" broadcast.
 */
package com.wk.checkupdatelibrary.checkupdate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wk.checkupdatelibrary.R;
import com.wk.checkupdatelibrary.http.MOkCallBack;
import com.wk.checkupdatelibrary.http.MyUrl;
import com.wk.checkupdatelibrary.http.SendRequest;
import com.wk.checkupdatelibrary.utils.CustomLoadDialog;
import com.wk.checkupdatelibrary.utils.DownloadUtils;
import com.wk.checkupdatelibrary.utils.WKUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate {

    /**
     * Folder name passed to DownloadUtils; the receiver later lists this folder under the external
     * storage root to find the download.
     */
    private static String dirName = "CheckUpdate";
    private static Context context;
    /**
     * Last path segment of the download URL, set in onDownloadSuccess before the success
     * broadcast, because the receiver needs it to find and name the file.
     */
    private static String apkName = "";

    private static CustomLoadDialog customLoadDialog;
    private static AlertDialog dialog;
    private static ProgressBar progressBar;
    private static TextView tvPercent;

    private static CheckUpdate checkUpdate;
    /**
     * Created once, when the class loads, and attached to every download broadcast; the receiver
     * ignores any broadcast whose "token" extra does not match.
     */
    private static final String updateToken = UUID.randomUUID().toString();

    /**
     * Each call replaces the shared static state: it unregisters the receiver from the previous
     * context, ignoring IllegalArgumentException when it was not registered, then stores the new
     * context, builds a fresh loading dialog and registers again. The returned singleton holds no
     * fields of its own.
     */
    public static CheckUpdate getInstance(Context mContext){
        if (context != null) {
            try {
                context.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        context = mContext;
        customLoadDialog = new CustomLoadDialog(context, R.style.CustomLoadDialog);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update.download.success");
        intentFilter.addAction("update.download.doing");
        intentFilter.addAction("update.download.failed");
        // Only senders holding "<package name>.permission.BROADCAST" can deliver these three
        // actions to the receiver.
        mContext.registerReceiver(broadcastReceiver, intentFilter, mContext.getPackageName() + ".permission.BROADCAST", null);
        if (checkUpdate == null) {
            checkUpdate = new CheckUpdate();
        }
        return checkUpdate;
    }

    /**
     * get the data of version update
     * checkType==1: show the loading dialog and toast the result
     * other values: check silently
     */
    public void getCheckData(final int checkType , String platform , String appid , String ver){
        if (checkType==1) {
            customLoadDialog.show();
        }
        // For example, platform "android", appid "7" and ver "1.0" give UPDATE +
        // "?platform=android&appid=7&ver=1.0".
        String url = MyUrl.UPDATE+"?platform="+platform+"&appid="+appid+"&ver="+ver;
        SendRequest.getUpdateData(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                // Called for both check types, since a silent check never showed the dialog.
                customLoadDialog.cancel();
                Log.e("wkSuccess",result);
                // An HTML body is taken as an error page, not as update JSON, and is handled like
                // a failed request.
                if (result.contains("<html>")) {
                    if (checkType==1){
                        Toast.makeText(context,"无法获取版本更新数据",Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent();
                    intent.setAction("update.no.do");
                    context.sendBroadcast(intent);
                }else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws JSONException when the key is missing or is not a
                            // boolean; the catch below then treats the reply like a failed
                            // request.
                            boolean isUpdate = jsonObject.getBoolean("update");
                            if (isUpdate){
                                // These four keys are read only when "update" is true, and a
                                // missing one also ends in the catch.
                                boolean isForecUpdate = jsonObject.getBoolean("forceUpdate");
                                String updataUrl = jsonObject.getString("url");
                                String updataVer = jsonObject.getString("ver");
                                String updataDesc = jsonObject.getString("desc");
                                showUpdateDialog(isForecUpdate,updataUrl,updataVer,updataDesc);
                            }else {
                                if (checkType==1){
                                    Toast.makeText(context,"当前已是最新版本",Toast.LENGTH_SHORT).show();
                                }
                                Intent intent = new Intent();
                                intent.setAction("update.no.do");
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            if (checkType==1){
                                Toast.makeText(context,"无法获取版本更新数据",Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = new Intent();
                            intent.setAction("update.no.do");
                            context.sendBroadcast(intent);
                        }



                }
            }

            @Override
            public void onFailure(Throwable e) {
                customLoadDialog.cancel();
                if (checkType==1){
                    Toast.makeText(context,"无法获取版本更新数据",Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("update.no.do");
                context.sendBroadcast(intent);
            }
        });
    }



    /**
     * show the new version dialog; a forced update hides the cancel button
     */
    private void showUpdateDialog(boolean isForceUpdate, final String url, String ver, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_new_version, null);
        TextView name = (TextView) view.findViewById(R.id.tv_item_new_version_name);
        TextView desctext = (TextView) view.findViewById(R.id.tv_item_new_version_desc);
        TextView cancel = (TextView) view.findViewById(R.id.tv_item_new_version_cancel);
        View line = view.findViewById(R.id.tv_item_new_version_line);
        TextView conferm = (TextView) view.findViewById(R.id.tv_item_new_version_confirm);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        name.setText("发现新版本V"+ver+"，是否更新？");
        desctext.setText(desc);
        if (isForceUpdate){
            dialog.setCancelable(false);
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else {
            dialog.setCancelable(true);
            cancel.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("update.no.do");
                context.sendBroadcast(intent);
            }
        });

        conferm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog(url);
            }
        });
    }

    /**
     * show the progress dialog and download the new apk
     */
    private void showDownloadDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_update_download,null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_mine_update);
        tvPercent = (TextView) view.findViewById(R.id.tv_mine_update_percent);
        builder.setView(view);
        dialog = builder.show();
        dialog.setCancelable(false);

        DownloadUtils.get().download(url,dirName, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // For a URL ending in "/app-v2", apkName becomes "app-v2".
                apkName = url.substring(url.lastIndexOf("/")+1);
                Log.e("wk","apkName=="+apkName);
                Intent intent = new Intent();
                intent.setAction("update.download.success");
                // setPackage limits delivery to this app, and the token lets the receiver tell
                // these broadcasts apart from others with the same action.
                intent.setPackage(context.getPackageName());
                intent.putExtra("token",updateToken);
                context.sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
                Intent intent = new Intent();
                intent.setAction("update.download.doing");
                intent.setPackage(context.getPackageName());
                intent.putExtra("token",updateToken);
                // The receiver only draws values from 0 to 100.
                intent.putExtra("progress",progress);
                context.sendBroadcast(intent);
            }

            @Override
            public void onDownloadFailed() {
                Intent intent = new Intent();
                intent.setAction("update.download.failed");
                intent.setPackage(context.getPackageName());
                intent.putExtra("token",updateToken);
                context.sendBroadcast(intent);
            }
        });

    }

    /**
     * 广播
     */
    public static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()!=null && updateToken.equals(intent.getStringExtra("token"))){
                switch (intent.getAction()){
                    case "update.download.success":
                        dialog.dismiss();
                        // The loop does not break, so the last listed file whose name contains
                        // apkName wins; apkName "app" matches both "app" and "app.apk".
                        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/"+ dirName).listFiles();
                        File oldFile = null;
                        for (File file : files){
                            if (file.getName().contains(apkName)){
                                oldFile = file;
                            }
                        }
                        if (oldFile!=null){
                            // A name that already contains "apk" anywhere is installed as is.
                            // Otherwise the file is renamed with ".apk" appended, so "app-v2"
                            // becomes "app-v2.apk" before install.
                            if (apkName.contains("apk")){
                                WKUtils.installAPK(context,Environment.getExternalStorageDirectory().getPath() + "/"+ dirName+"/"+apkName);
                            }else {
                                String newPath = Environment.getExternalStorageDirectory().getPath() + "/"+ dirName+"/"+apkName+".apk";
                                if (oldFile.renameTo(new File(newPath))){
                                    WKUtils.installAPK(context,newPath);
                                }else {
                                    Toast.makeText(context,"安装包重命名失败",Toast.LENGTH_SHORT).show();
                                    Intent intent1 = new Intent();
                                    intent1.setAction("update.no.do");
                                    context.sendBroadcast(intent1);
                                }
                            }
                        }else {
                            Toast.makeText(context,"安装包不存在",Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent();
                            intent1.setAction("update.no.do");
                            context.sendBroadcast(intent1);
                        }
                        break;
                    case "update.download.doing":
                        // A missing extra reads as 0. Out-of-range values hide the percent text
                        // but leave the bar where it was.
                        int prog = intent.getIntExtra("progress",0);
                        if (prog >= 0 && prog <= 100){
                            progressBar.setProgress(prog);
                            tvPercent.setVisibility(View.VISIBLE);
                            tvPercent.setText(prog+"%");
                        }else {
                            tvPercent.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "update.download.failed":
                        // This dismisses the progress dialog stored by showDownloadDialog, then
                        // reports that no update will be done.
                        dialog.dismiss();
                        Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent();
                        intent1.setAction("update.no.do");
                        context.sendBroadcast(intent1);
                        break;
                }
            }
        }
    };



}

/*
 * Saves a view as a PNG file: the view is laid out at its natural size and read from its drawing
 * cache on the calling thread, then a worker thread writes the bitmap to a folder and hands the
 * file to a callback. shotViewAsImage wraps given content in a PopupWindow, optionally shows it,
 * and captures that content under a timestamp name in the external storage root.
 */
package com.quasadex.pdf.seal.util;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截图打印
 *
 */
public class PrintUtil {

	public interface TakeScreenShotCallBack {
		void excute(File file);
	}

	/**
	 * Default folder for the three-argument takeScreenShot; public and reassignable.
	 */
	public String SCREEN_SHOTS_LOCATION = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * No-op callback used by shotViewAsImage, which does nothing with the saved file.
	 */
	TakeScreenShotCallBack mCallback = new TakeScreenShotCallBack() {

		@Override
		public void excute(File file) {

		}
	};

	private static final String TAG = "PrintUtil";

	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	public void takeScreenShot(View view, final String screenImageName,
			TakeScreenShotCallBack takeScreenShotCallBack) throws Exception {
		takeScreenShot(view, screenImageName, SCREEN_SHOTS_LOCATION,
				takeScreenShotCallBack);
	}

	/**
	 * 弹出界面截图
	 */
	public void shotViewAsImage(View view, View viewContent, boolean needPopuWindow) {
		PopupWindow popuptWindow = getPopuptWindow(viewContent);
		if (needPopuWindow == true) {
			popuptWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
		View viewGet = popuptWindow.getContentView();
		try {
			takeScreenShot(viewGet, null, mCallback);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	protected PopupWindow getPopuptWindow(View viewContent) {
		PopupWindow popupWindow = new PopupWindow(viewContent, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		return popupWindow;
	}

	/**
	 * The bitmap is captured before the thread starts so view access stays on the calling thread;
	 * the callback then runs on the worker thread.
	 */
	public void takeScreenShot(final View view, final String screenImageName,
			final String path, final TakeScreenShotCallBack takeScreenShotCallBack)
			throws Exception {
		final Bitmap bitmap = convertViewToBitmap(view);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				File file = null;
				Canvas canvas = new Canvas(bitmap);
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				// 拼接图片名称后缀
				String pictureName = "";
				// A null or empty name falls back to a timestamp from this pattern, giving a file
				// named <stamp>.png in path.
				if (screenImageName != null && !"".equals(screenImageName)) {
					pictureName = screenImageName;
				} else {
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
					pictureName = df.format(new Date());
				}
				// 往图片下方添加文字
				int x = bitmapWidth - bitmapWidth / 2;
				int y = bitmapHeight - bitmapHeight / 10;
				canvas.drawText("", x, y, paint);
				canvas.save();
				canvas.restore();
				try {
					File dirPath = new File(path);
					if (!dirPath.exists())
						dirPath.mkdirs();
					file = new File(path + File.separator + pictureName + ".png");
					FileOutputStream os = new FileOutputStream(file);
					// PNG is lossless, so the quality argument 0 does not lower the image quality.
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
					os.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				takeScreenShotCallBack.excute(file);
			}
		};
		new Thread(runnable).start();
	}

	public Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED specs let the view take its own desired size, and layout at 0,0 applies that
		// size before the cache is built.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
}

/*
 * Keeps the last 16 paths in a SharedPreferences ring buffer: slots path0 to path15 plus a point
 * key naming the next slot to write. writeHistory fills that slot and advances point, overwriting
 * the oldest entry once all slots are used, and readHistory walks backwards from the newest.
 */
package com.quasadex.pdf.seal.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class FileRecent {
	private static FileRecent instance;
	private static Context mContext;
	private final static int COLUMNS = 16;

	private FileRecent() {

	}

	/**
	 * Each call replaces the shared context that the read and write methods use.
	 */
	public static FileRecent getInstance(Context context) {
		if (instance == null) {
			instance = new FileRecent();
		}
		mContext = context;
		return instance;
	}

	// 读取历史记录
	public List<String> readHistory() {
		List<String> list = new ArrayList<String>();
		SharedPreferences shared = mContext.getSharedPreferences("save",
				Context.MODE_PRIVATE);
		// Starts one slot behind point, the newest write: with point 3 it reads path2, path1,
		// path0, path15 and on down to path3.
		int point = (shared.getInt("point", 0) - 1 + COLUMNS) % COLUMNS;
		for (int i = 0; i < COLUMNS; i++) {
			String value = shared.getString("path" + point, null);
			// Empty slots are skipped, and a path written twice appears twice.
			if(value != null)list.add(value);
			if(point <= 0)point = (point -1+COLUMNS)%COLUMNS;
			else point--;
		}
		return list;
	}

	// 写入历史记录
	public void writeHistory(String path) {
		SharedPreferences shared = mContext.getSharedPreferences("save",
				Context.MODE_PRIVATE);
		int oldPoint = shared.getInt("point", 0);
		SharedPreferences.Editor edt = shared.edit();
		edt.putString("path" + oldPoint, path);
		int newPoint = (oldPoint + 1) % COLUMNS;
		edt.putInt("point", newPoint);
		edt.commit();
	}
	
	public void remvoeHistory(int position){
		SharedPreferences shared = mContext.getSharedPreferences("save",
				Context.MODE_PRIVATE);
	}
}

/*
 * Stores and reads user records in a UserInfo table of an SQLite file on external storage, and
 * saves camera photos beside it. Each record holds an ID-card holder's text fields plus
 * fingerprint data kept as a hex string. Each database method builds a new UserDatabaseHelper on
 * dbPath and keeps the writable database in myDataBase, so no call needs another to run first.
 * Lookup, delete and load all match the name column, and DB_Get_User fills an IDCard in place.
 */
package com.a;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import android_serialport_api.sample.IDCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class UserDatabase {
	private String dbPath = "/mnt/sdcard/ZAZDB/LDDATA.db";
	private Context context;
	private SQLiteDatabase myDataBase;
	private String tempName;

	public UserDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Returns 0 when the row is inserted and 1 when insert reports -1. Each argument is stored as
	 * text under the column of the same name.
	 */
	public final int DB_Add_user(String fpdata, String finger, String userlifeend, String userlifebegin, String grantdept, String idcardno, String address,
			String birthday, String nation, String sex, String name) {
		UserDatabaseHelper OpenHelper = new UserDatabaseHelper(this.context, dbPath, null, 1);
		this.myDataBase = OpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fpdata", fpdata);
		values.put("finger", finger);
		values.put("userlifeend", userlifeend);
		values.put("userlifebegin", userlifebegin);
		values.put("grantdept", grantdept);
		values.put("idcardno", idcardno);
		values.put("address", address);
		values.put("birthday", birthday);
		values.put("nation", nation);
		values.put("sex", sex);
		values.put("name", name);
		if (this.myDataBase.insert("UserInfo", "", values) != -1L) {
			Log.e("sssss", "insert ok");
			return 0;
		} else {
			Log.e("sssss", "insert error");
			return 1;
		}
	}

	public final boolean DB_Find_User(String name) {
		// A null or empty name returns false without opening the database.
		if ((name != null) && !name.isEmpty())
		{
			UserDatabaseHelper OpenHelper = new UserDatabaseHelper(this.context, dbPath, null, 1);
			this.myDataBase = OpenHelper.getWritableDatabase();
		    Log.e("sss","---1");
			Cursor c = this.myDataBase.rawQuery("SELECT * FROM UserInfo WHERE name  = ?", new String[] { name });
			Log.e("sss","---2");
			if (c.getCount() != 0) {
				return true;
			}
	
			return false;
		} else {
			return false;
		}
	}

	public final boolean DB_Dll_User(String name) {
		UserDatabaseHelper OpenHelper = new UserDatabaseHelper(this.context, dbPath, null, 1);
		this.myDataBase = OpenHelper.getWritableDatabase();
		String[] values = { name };
		// Removes every row with this name. The result is true whether or not any row matched.
		this.myDataBase.delete("UserInfo", "name = ?", values);
		return true;
	}

	public final boolean DB_DLLALL_User() {
		UserDatabaseHelper OpenHelper = new UserDatabaseHelper(this.context, dbPath, null, 1);
		this.myDataBase = OpenHelper.getWritableDatabase();
		// A null where clause deletes all rows of UserInfo.
		this.myDataBase.delete("UserInfo", null, null);
		return true;
	}

	public final void DB_Get_User(IDCard card) {
		UserDatabaseHelper OpenHelper = new UserDatabaseHelper(this.context, dbPath, null, 1);
		this.myDataBase = OpenHelper.getWritableDatabase();
		Cursor c = this.myDataBase.rawQuery("SELECT * FROM UserInfo WHERE name  = ?", new String[] { card.name });
		// With no matching row the card is left unchanged; with several, only the first is read.
		if (!c.moveToFirst()) {
			return;
		}
		// Columns are read by position, so this relies on UserInfo holding fpdata at index 0
		// through name at index 10.
		String str = c.getString(0);
		
		// decode the stored upper-case hex string into bytes
		byte[] bData = new byte[str.length() / 2];
		byte[] bt = str.getBytes();
		int i;
		for(i = 0; i < str.length() / 2; i++) 
		{
			byte bb;
			// Bytes above 64 are taken as letters A–F and reduced by 55, the rest as digits
			// reduced by 48. For "3F", '3' gives 3 and 'F' (70) gives 15, so (3<<4)+15 stores 63.
			// An odd trailing character is ignored.
			if(bt[i*2] > 64)
	            bb = (byte) (bt[i*2] - 55);
	        else
	        	bb = (byte) (bt[i*2] - 48);
	        if(bt[i*2+1] > 64)
	        	bb = (byte)((bb << 4) + bt[i*2 + 1] - 55);
	        else
	            bb = (byte)((bb << 4) + bt[i*2 + 1] - 48);
	        bData[i] = bb;
		}
		card.fpdata = bData;
		Log.e("c.getString(1)", c.getString(1));
		// fpflag is set only when column 1, the finger value, exactly equals this marker string.
		if (c.getString(1).equals("有")) {
			card.fpflag = true;
		} else {
			card.fpflag = false;
		}

		card.userlifeend = c.getString(2);
		card.userlifebegin = c.getString(3);
		card.grantdept = c.getString(4);
		card.idcardno = c.getString(5);
		card.address = c.getString(6);
		card.birthday = c.getString(7);
		card.nation = c.getString(8);
		card.sex = c.getString(9);
		card.name = c.getString(10);
	}
	
	private static byte[] hexToBytes(String s) {  
	    byte[] bytes;  
	    bytes = new byte[s.length() / 2];  
	    byte[] bt = s.getBytes();  
	    for (int i = 0; i < s.length() / 2; i++) {  
	        byte bb;  
	        if(bt[i*2] > 64)  
	            bb = (byte) (bt[i*2] - 55);  
	        else  
	            bb = (byte) (bt[i*2] - 48);  
	        if(bt[i*2+1] > 64)  
	            bb = (byte)((bb << 4) + bt[i*2 + 1] - 55);  
	        else  
	            bb = (byte)((bb << 4) + bt[i*2 + 1] - 48);  
	        bytes[i] = bb;  
	    }  
	    return bytes;      
	}  
	
	/**
	 * The photo reaches the caller through photo[0], taken from the intent's "data" extra. It is
	 * written as a JPEG at quality 100 to the img folder under the given file name.
	 */
	public static void Savephoto(String filename,Intent data,Bitmap[] photo){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile","SD card is not avaiable/writeable right now.");
			return;
		}
		photo[0]= (Bitmap) data.getExtras().get("data");
		File file = new File("/sdcard/ZAZDB/img/");
		// 创建目录
		 file.mkdirs();
		
		 Date date = new Date();
		/* 写入SDCard */  
	    String pathName = "/sdcard/ZAZDB/img/"+filename;  
		FileOutputStream os = null;
	    try {  
	    	os =new FileOutputStream(pathName);
	        photo[0].compress(Bitmap.CompressFormat.JPEG, 100, os); 
	    } catch (FileNotFoundException e) {  
	    } finally {  
	    	// os stays null if opening the file failed, so only an opened stream is flushed and
	    	// closed.
	    	if (os != null)  
	            try {  
	            	os.flush();  
	            	os.close();  
	            } catch (IOException e) {  
	            }  
	    } 
	}
}

package com.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Opens the ID-card/fingerprint user database at a file path and makes its UserInfo table; the
 * columns stand in the order UserDatabase.DB_Get_User reads them.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

	public UserDatabaseHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, onStorage(path), factory, version);
	}

	// "/mnt/sdcard/" is the old name of the shared storage; the file goes to the same place under
	// its current name, with its folder made.
	private static String onStorage(String path) {
		// "/mnt/sdcard/a/u.db" becomes "a/u.db" under the external storage directory; other paths
		// stay as given.
		File file = path.startsWith("/mnt/sdcard/")
				? new File(Environment.getExternalStorageDirectory(), path.substring("/mnt/sdcard/".length()))
				: new File(path);
		// SQLite cannot create the file in a folder that does not exist; an existing folder is
		// left as it is.
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already holds the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (fpdata TEXT, finger TEXT, userlifeend TEXT, userlifebegin TEXT,"
				+ " grantdept TEXT, idcardno TEXT, address TEXT, birthday TEXT, nation TEXT, sex TEXT, name TEXT)");
	}

	/**
	 * No migration: a new version number leaves the existing table as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * The constructor resolves the app's database directory into the static DB_PATH. openDatabase has
 * to run before the database is used, and closeDatabase afterwards; closeDatabase does nothing if
 * nothing was opened.
 */
package com.beldano.kankannews.schoolmap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beldano.kankannews.slidingmenu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 学校数据库管理
 * 
 * 首次打开时把res/raw/parents复制到应用的数据库目录DB_PATH/parent.s3db
 */
public class DBManager {
	public static final String DB_NAME = "parent.s3db";
	public static String DB_PATH;//应用的数据库目录

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		// DB_PATH is static, so each new instance overwrites it, always with the same directory
		// for this app.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	/**
	 * 打开数据库，不存在时先从res/raw/parents复制
	 */
	public void openDatabase() {
		File dbFile = new File(DB_PATH, DB_NAME);
		try {
			// An existing file is never copied over again, so a changed raw resource does not
			// replace a copy that is already installed.
			if (!dbFile.exists()) {
				// The database directory may not exist before the app has created any database.
				dbFile.getParentFile().mkdirs();
				InputStream is = context.getResources().openRawResource(R.raw.parents);
				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int count;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			// An IOException is only printed; opening still goes ahead on whatever is at the path.
			e.printStackTrace();
		}
		// Creates an empty database when no file exists at the path.
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}

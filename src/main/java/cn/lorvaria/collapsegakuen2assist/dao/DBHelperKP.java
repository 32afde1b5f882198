/*
 * Holds one shared SQLiteOpenHelper for the card database file. init builds it once from a context
 * and getInstance hands it out. createDataBase opens the database for writing, and when the file
 * is new that runs onCreate, which builds the tp_ls_card table.
 */
package cn.lorvaria.collapsegakuen2assist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Single helper for the card database, which holds the tp_ls_card table read by KaPaiDao.
 */
public class DBHelperKP extends SQLiteOpenHelper {

	private static final String DBNAME = "collapsegakuen2assist_card.db";
	private static final int VERSION = 1;

	private static DBHelperKP helper;

	private DBHelperKP(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Only the first call builds the helper, and later calls keep it whatever context they pass;
	 * until a call is made, getInstance returns null.
	 */
	public static void init(Context context) {
		if (null == helper) {
			helper = new DBHelperKP(context);
		}
	}

	public static DBHelperKP getInstance() {
		return helper;
	}

	/**
	 * Makes sure the card database and its tp_ls_card table exist.
	 */
	public void createDataBase() throws IOException {
		try {
			// Opening for writing creates the file when needed and runs onCreate for a new
			// database; any failure comes back as an IOException.
			getWritableDatabase();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tp_ls_card (id integer primary key, name varchar(100), nameen varchar(100), nametai varchar(100), type varchar(50), profession varchar(50), cardpicthumb varchar(200), cardpicthumb2 varchar(200), painter varchar(100), gain varchar(200), need varchar(200), race varchar(50), iscollect varchar(20), camp varchar(50), quality varchar(50), cost integer, attack integer, health integer, durable integer, source varchar(200), feature text, description text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

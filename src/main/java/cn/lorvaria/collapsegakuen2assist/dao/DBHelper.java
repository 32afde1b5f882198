/*
 * Opens the app's SQLite file, which holds two tables, and hands out connections through one
 * process-wide instance. A caller asks getDataBase for a read or write connection and must later
 * pass the same type to closeDataBase. Taking a write sets a flag, and read requests wait in 100
 * ms steps until that flag is cleared. Each read is counted.
 */
package cn.lorvaria.collapsegakuen2assist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "collapsegakuen2assist.db";
	private static final int VERSION = 1;

	/**
	 * Created by the first init call; getInstance returns null until then.
	 */
	private static DBHelper helper;

	public static final int ReadDB = 1;
	public static final int WritDB = 2;

	/**
	 * volatile so that a reader spinning under getConnKey sees the clear made in closeDataBase,
	 * which holds the other lock.
	 */
	private volatile boolean isLockByExec = false;
	private int queryLockCount = 0;

	public byte[] getConnKey = new byte[0];
	public byte[] closeConnKey = new byte[0];

	private DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	public static void init(Context context) {
		if (null == helper) {
			helper = new DBHelper(context);
		}
	}

	public static DBHelper getInstance() {
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))");

	}

	/**
	 * Empty, so raising VERSION would run this and leave every table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase getDataBase(int type) {
		SQLiteDatabase sqLiteDatabase = null;
		synchronized (getConnKey) {
			switch (type) {
			case ReadDB:
				// The wait holds getConnKey, so every other getDataBase call, read or write,
				// blocks until the flag clears.
				while (isLockByExec) {
					try {
						Thread.currentThread();
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				queryLockCount++;
				sqLiteDatabase = super.getReadableDatabase();
				break;
			case WritDB:
				isLockByExec = true;
				sqLiteDatabase = super.getWritableDatabase();
				break;
			default:
				break;
			}
			getConnKey.notifyAll();
		}
		return sqLiteDatabase;
	}

	/**
	 * If a WritDB connection is never handed back here, isLockByExec stays true and every later
	 * read request waits forever.
	 */
	public void closeDataBase(int type, SQLiteDatabase sqLiteDatabase) {
		synchronized (closeConnKey) {
			switch (type) {
			case ReadDB:
				queryLockCount--;
				break;
			case WritDB:
				isLockByExec = false;
				break;
			default:
				break;
			}
			closeConnKey.notifyAll();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}

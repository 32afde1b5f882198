/*
 * Keeps a table of collected entries keyed by aid, with operations to insert, delete, list all,
 * and look up one aid. Every call goes through the shared DBHelper. A write holds DBHelper's write
 * flag from getDataBase until closeDataBase in its finally. A read registers as a reader and,
 * while a write holds the flag, waits before it gets its connection. Reads return a list, and a
 * failed read returns whatever rows were mapped before the failure.
 */
package cn.lorvaria.collapsegakuen2assist.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
	/**
	 * Made by the first getInstance call and kept afterwards.
	 */
	private static CollectDao collectDao;
	private final Context context;

	/**
	 * Static, so every instance shares the helper. Only the first constructor calls DBHelper.init.
	 */
	private static DBHelper openHelper;

	public CollectDao(Context context) {
		this.context = context;
		if (null == openHelper) {
			DBHelper.init(context);
			openHelper = DBHelper.getInstance();
		}
	}

	/**
	 * Only the first call's context is kept; contexts passed on later calls are ignored.
	 */
	public static CollectDao getInstance(Context context) {
		if (collectDao == null)
			collectDao = new CollectDao(context);

		return collectDao;
	}

	@SuppressLint("NewApi")
	public List<CollectData> getCollectList() {

		List<CollectData> dataList = new ArrayList<CollectData>();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = openHelper
					.getDataBase(DBHelper.ReadDB);
			sqLiteDatabase.beginTransaction();
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ",
							new String[] {});

			while (cursor.moveToNext()) {
				CollectData collectData = new CollectData();
				collectData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				collectData.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				collectData.setShortTitle(cursor.getString(cursor
						.getColumnIndex("shorttitle")));
				collectData.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				collectData.setPubdate(cursor.getString(cursor
						.getColumnIndex("pubdate")));
				collectData.setLitpic(cursor.getString(cursor
						.getColumnIndex("litpic")));
				collectData.setArcurl(cursor.getString(cursor
						.getColumnIndex("arcurl")));
				dataList.add(collectData);
			}
			// The finally below ends the transaction and lowers the reader count, also on a failure.
			cursor.close();
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is only turned into a string, so the caller gets the rows mapped
			// before the failure, possibly none.
			e.toString();
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
				openHelper.closeDataBase(DBHelper.ReadDB, sqLiteDatabase);
			}
		}
		return dataList;
	}

	/**
	 * Inserts one entry. aid is the primary key, so saving the same aid twice throws an
	 * SQLException, which is logged; the transaction still ends and the connection is released.
	 */
	@SuppressLint("NewApi")
	public synchronized void saveCollectData(CollectData collectData) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = openHelper.getDataBase(DBHelper.WritDB);
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase
					.execSQL(
							"insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ",
							new Object[] { collectData.getAid(),
									collectData.getTitle(),
									collectData.getShortTitle(),
									collectData.getDesc(),
									collectData.getPubdate(),
									collectData.getLitpic(),
									collectData.getArcurl() });
			sqLiteDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			LogUtil.error(e);
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
				openHelper.closeDataBase(DBHelper.WritDB, sqLiteDatabase);
			}
		}
	}

	/**
	 * Deletes by aid. The inner finally ends the transaction and clears the write flag even when
	 * execSQL throws. The outer catch then logs the SQLException.
	 */
	public void delete(int aid) {
		try {
			SQLiteDatabase sqLiteDatabase = openHelper
					.getDataBase(DBHelper.WritDB);
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL("delete from collect where aid = "
						+ aid);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
				openHelper.closeDataBase(DBHelper.WritDB, sqLiteDatabase);
			}
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Uses the same mapping as getCollectList, filtered by aid. Because aid is the primary key,
	 * the list holds at most one entry.
	 */
	public List<CollectData> queryCollectData(int aid) {

		List<CollectData> dataList = new ArrayList<CollectData>();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = openHelper
					.getDataBase(DBHelper.ReadDB);
			sqLiteDatabase.beginTransaction();
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="
									+ aid, new String[] {});

			while (cursor.moveToNext()) {
				CollectData collectData = new CollectData();
				collectData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				collectData.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				collectData.setShortTitle(cursor.getString(cursor
						.getColumnIndex("shorttitle")));
				collectData.setDesc(cursor.getString(cursor
						.getColumnIndex("desc")));
				collectData.setPubdate(cursor.getString(cursor
						.getColumnIndex("pubdate")));
				collectData.setLitpic(cursor.getString(cursor
						.getColumnIndex("litpic")));
				collectData.setArcurl(cursor.getString(cursor
						.getColumnIndex("arcurl")));
				dataList.add(collectData);
			}
			cursor.close();
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// The caught exception is only turned into a string; the caller gets what was mapped
			// before it.
			e.toString();
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
				openHelper.closeDataBase(DBHelper.ReadDB, sqLiteDatabase);
			}
		}
		return dataList;
	}
}

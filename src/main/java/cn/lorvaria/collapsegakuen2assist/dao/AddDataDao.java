/*
 * Writes and reads rows of the adverdata table, and reads the collect table, through the shared
 * DBHelper. Every method takes a connection with getDataBase and works inside a transaction. In a
 * finally it ends the transaction and returns the connection with closeDataBase of the same type,
 * which keeps DBHelper's reader count and write flag balanced. On a read failure the exception is
 * swallowed and the list built so far is returned.
 */
package cn.lorvaria.collapsegakuen2assist.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDataDao {
	/**
	 * Made by the first getInstance call and kept for the life of the process.
	 */
	private static AddDataDao addDataDao;
	private final Context context;

	/**
	 * Static, so every instance shares one helper. The first constructor initialises DBHelper, and
	 * later constructors skip that step.
	 */
	private static DBHelper openHelper;

	public AddDataDao(Context context) {
		this.context = context;
		if (null == openHelper) {
			DBHelper.init(context);
			openHelper = DBHelper.getInstance();
		}
	}

	/**
	 * Only the first call's context is used; contexts passed while the instance exists are
	 * ignored.
	 */
	public static AddDataDao getInstance(Context context) {
		if (addDataDao == null)
			addDataDao = new AddDataDao(context);

		return addDataDao;
	}

	@SuppressLint("NewApi")
	public List<GGData> getCollectList(String litpic) {

		List<GGData> dataList = new ArrayList<GGData>();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = openHelper
					.getDataBase(DBHelper.ReadDB);
			sqLiteDatabase.beginTransaction();
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select aid, url, litpic, name, token,status from adverdata where litpic=?",
							new String[] { litpic });

			while (cursor.moveToNext()) {
				GGData adData = new GGData();
				adData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				adData.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				adData.setLitpic(cursor.getString(cursor
						.getColumnIndex("litpic")));
				adData.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				adData.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				adData.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				dataList.add(adData);
			}
			// The transaction is ended and the connection released in the finally below, also when
			// an exception is thrown.
			cursor.close();
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is only turned into a string, so the caller gets whatever rows were
			// read before the failure, possibly none.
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
	 * Inserts one row, storing the given status in place of any status held on the
	 * object. aid is the primary key, so a duplicate aid throws; the exception is logged, and the
	 * transaction still ends and the write connection is released.
	 */
	@SuppressLint("NewApi")
	public synchronized void saveAdverData(GGData adData, int status) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = openHelper.getDataBase(DBHelper.WritDB);
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase
					.execSQL(
							"insert into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ",
							new Object[] { adData.getAid(),
									adData.getUrl(),
									adData.getLitpic(),
									adData.getName(),
									adData.getToken(), status });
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
	 * Removes the row with this aid; an aid with no row deletes nothing and throws nothing. The
	 * inner finally ends the transaction and clears the write flag before the outer catch logs any
	 * SQLException.
	 */
	public void delete(int aid) {
		try {
			SQLiteDatabase sqLiteDatabase = openHelper
					.getDataBase(DBHelper.WritDB);
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL("delete from adverdata where aid = "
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
	 * Reads collect rows with this aid into CollectData objects. Any exception is swallowed as in
	 * getCollectList, and the rows gathered so far are returned.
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
							"select aid, title, shorttitle, desc, pubdate, litpic, arcurl,status from collect where aid="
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

/*
 * Reads a card catalogue from the tp_ls_card table through DBHelperKP. The other DAOs use DBHelper
 * instead. The single instance is built once: its constructor calls createDataBase on the helper
 * and then opens a readable database. Each query method reopens a readable database and reads
 * inside a transaction. It copies the twenty-two selected columns of each row into a KaPaiData and
 * closes the database in its finally. Failures are logged, and the method returns what it built
 * before the failure: a list, possibly empty, or null.
 */
package cn.lorvaria.collapsegakuen2assist.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.collapsegakuen2assist.data.KaPaiData;
import cn.lorvaria.collapsegakuen2assist.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KaPaiDao {
	/**
	 * Created on the first getInstance call; contexts passed later are ignored.
	 */
	private static KaPaiDao sqliteDao;
	private final Context context;
	/**
	 * Reassigned at the start of every query, so the first query replaces the database opened in
	 * the constructor.
	 */
	private SQLiteDatabase db;

	/**
	 * Static and set once by the first constructor, then reused.
	 */
	private static DBHelperKP openHelper;

	private KaPaiDao(Context context) {
		this.context = context;
		// 使用自定义的SqLiteOpenHelper帮助打开或创建数据库
		if (null == openHelper) {
			DBHelperKP.init(context);
			openHelper = DBHelperKP.getInstance();
		}

		try {
			// An IOException here is only printed; construction continues to the
			// getReadableDatabase call below.
			openHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		db = openHelper.getReadableDatabase();
	}

	/**
	 * Only the first call's context reaches the constructor.
	 */
	public static KaPaiDao getInstance(Context context) {
		if (sqliteDao == null)
			sqliteDao = new KaPaiDao(context);

		return sqliteDao;
	}

	/**
	 * Returns one page of cards filtered on the column chosen by column: 0 is type, 1 is profession, 2
	 * is race and 3 is quality, each matched exactly against keywords. Results are ordered by id,
	 * newest first. pages is passed to LIMIT as the row offset, not a page number: for example,
	 * pages 20 with pagesize 10 returns rows 21 to 30.
	 */
	public List<KaPaiData> getKaPaiDatas(int pages, int pagesize, int column, String keywords) {
		// Reopened on every call because the previous call closed the database in its finally.
		db = openHelper.getReadableDatabase();
		// setTransactionSuccessful is reached only after every row has been read; the finally ends
		// the transaction either way.
		db.beginTransaction();
		List<KaPaiData> dataList = new ArrayList<KaPaiData>();
		try {
			Cursor cursor = null;
			// Any column other than 0 to 3 leaves cursor null; moveToNext then throws, the error is
			// logged, and the result is an empty list.
			if (column == 0) {
				// The four branches differ only in the column named in the where clause.
				// String.valueOf turns a null keywords into the text "null", so that row value is
				// the only one it matches.
				cursor = db.rawQuery(
						"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where type = ? order by id desc limit ?,? ",
						new String[] { String.valueOf(keywords), String.valueOf(pages), String.valueOf(pagesize) });
			} else if (column == 1) {
				cursor = db.rawQuery(
						"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where profession = ? order by id desc limit ?,? ",
						new String[] { String.valueOf(keywords), String.valueOf(pages), String.valueOf(pagesize) });
			} else if (column == 2) {
				cursor = db.rawQuery(
						"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where race = ? order by id desc limit ?,? ",
						new String[] { String.valueOf(keywords), String.valueOf(pages), String.valueOf(pagesize) });
			} else if (column == 3) {
				cursor = db.rawQuery(
						"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where quality = ? order by id desc limit ?,? ",
						new String[] { String.valueOf(keywords), String.valueOf(pages), String.valueOf(pagesize) });
			}
			// The cursor is closed after the loop; the finally ends the transaction and closes the
			// database, also when anything throws.
			while (cursor.moveToNext()) {
				KaPaiData kaPaiData = new KaPaiData();
				// Column indexes are looked up by name for every row, so the mapping does not
				// depend on the order of the select list.
				kaPaiData.setId(cursor.getInt(cursor.getColumnIndex("id")));
				kaPaiData.setName(cursor.getString(cursor.getColumnIndex("name")));
				kaPaiData.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
				kaPaiData.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
				kaPaiData.setType(cursor.getString(cursor.getColumnIndex("type")));
				kaPaiData.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
				kaPaiData.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
				kaPaiData.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
				kaPaiData.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
				kaPaiData.setGain(cursor.getString(cursor.getColumnIndex("gain")));
				kaPaiData.setNeed(cursor.getString(cursor.getColumnIndex("need")));
				kaPaiData.setRace(cursor.getString(cursor.getColumnIndex("race")));
				kaPaiData.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
				kaPaiData.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
				kaPaiData.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
				// cost, attack, health and durable are read as int; every other field is read as a
				// string.
				kaPaiData.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
				kaPaiData.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
				kaPaiData.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
				kaPaiData.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
				kaPaiData.setSource(cursor.getString(cursor.getColumnIndex("source")));
				kaPaiData.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
				kaPaiData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				dataList.add(kaPaiData);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			db.endTransaction();
			db.close();
		}
		return dataList;
	}

	/**
	 * Returns cards whose name or nameen contains keywords anywhere: "dragon" is bound as
	 * "%dragon%" to both placeholders. No LIMIT or ORDER BY is applied, so every match comes back.
	 * A % or _ inside keywords acts as a LIKE wildcard, and a null keywords becomes "%null%".
	 */
	public List<KaPaiData> getSearchKaPaiDatas(String keywords) {
		db = openHelper.getReadableDatabase();
		db.beginTransaction();
		List<KaPaiData> dataList = new ArrayList<KaPaiData>();
		try {
			Cursor cursor = db.rawQuery(
					"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where name like ? or nameen like ? ",
					new String[] { "%" + keywords + "%", "%" + keywords + "%" });
			while (cursor.moveToNext()) {
				KaPaiData kaPaiData = new KaPaiData();
				kaPaiData.setId(cursor.getInt(cursor.getColumnIndex("id")));
				kaPaiData.setName(cursor.getString(cursor.getColumnIndex("name")));
				kaPaiData.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
				kaPaiData.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
				kaPaiData.setType(cursor.getString(cursor.getColumnIndex("type")));
				kaPaiData.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
				kaPaiData.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
				kaPaiData.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
				kaPaiData.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
				kaPaiData.setGain(cursor.getString(cursor.getColumnIndex("gain")));
				kaPaiData.setNeed(cursor.getString(cursor.getColumnIndex("need")));
				kaPaiData.setRace(cursor.getString(cursor.getColumnIndex("race")));
				kaPaiData.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
				kaPaiData.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
				kaPaiData.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
				kaPaiData.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
				kaPaiData.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
				kaPaiData.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
				kaPaiData.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
				kaPaiData.setSource(cursor.getString(cursor.getColumnIndex("source")));
				kaPaiData.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
				kaPaiData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				dataList.add(kaPaiData);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			db.endTransaction();
			db.close();
		}
		return dataList;
	}
	
	/**
	 * Returns the card with this id. It returns null when no row matches, or when the query fails
	 * before the first row is mapped.
	 */
	public KaPaiData getByIdKaPaiDatas(int id) {
		db = openHelper.getReadableDatabase();
		db.beginTransaction();
		KaPaiData kaPaiData = null;
		try {
			Cursor cursor = db.rawQuery(
					"select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where id = ? ",
					new String[] { String.valueOf(id)});
			// The loop overwrites kaPaiData, so if several rows had the same id only the last
			// would be returned.
			while (cursor.moveToNext()) {
				kaPaiData = new KaPaiData();
				kaPaiData.setId(cursor.getInt(cursor.getColumnIndex("id")));
				kaPaiData.setName(cursor.getString(cursor.getColumnIndex("name")));
				kaPaiData.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
				kaPaiData.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
				kaPaiData.setType(cursor.getString(cursor.getColumnIndex("type")));
				kaPaiData.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
				kaPaiData.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
				kaPaiData.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
				kaPaiData.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
				kaPaiData.setGain(cursor.getString(cursor.getColumnIndex("gain")));
				kaPaiData.setNeed(cursor.getString(cursor.getColumnIndex("need")));
				kaPaiData.setRace(cursor.getString(cursor.getColumnIndex("race")));
				kaPaiData.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
				kaPaiData.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
				kaPaiData.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
				kaPaiData.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
				kaPaiData.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
				kaPaiData.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
				kaPaiData.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
				kaPaiData.setSource(cursor.getString(cursor.getColumnIndex("source")));
				kaPaiData.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
				kaPaiData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			db.endTransaction();
			db.close();
		}
		return kaPaiData;
	}


}

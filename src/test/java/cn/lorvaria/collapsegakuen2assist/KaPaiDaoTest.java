/*
 * Fills the card table through the app's writable database, then checks the DAO's paged filter
 * query, its name search and its lookup by id against six known rows. Every expected list is
 * newest first, so ids come back in descending order.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.collapsegakuen2assist.dao.DBHelperKP;
import cn.lorvaria.collapsegakuen2assist.dao.KaPaiDao;
import cn.lorvaria.collapsegakuen2assist.data.KaPaiData;

public class KaPaiDaoTest extends AppTestBase {

	@Test
	public void cardsByFilterPageNewestFirstAndBySearchAndId() {
		KaPaiDao dao = KaPaiDao.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DBHelperKP.getInstance().getWritableDatabase();
		String[][] cards = { // id, name, nameen, type, profession, race, quality
				{ "1", "火龙", "Fire Drake", "随从", "法师", "龙", "传说" },
				{ "2", "冰箭", "Frost Bolt", "法术", "法师", "", "普通" },
				{ "3", "狼人", "Werewolf", "随从", "猎人", "野兽", "稀有" },
				{ "4", "火球", "Fireball", "法术", "法师", "", "普通" },
				{ "5", "巨龙", "Great Drake", "随从", "战士", "龙", "史诗" },
				{ "6", "猎豹", "Cheetah", "随从", "猎人", "野兽", "普通" } };
		String[] columns = { "id", "name", "nameen", "type", "profession", "race", "quality" };
		for (String[] card : cards) {
			ContentValues row = new ContentValues();
			for (int c = 0; c < columns.length; c++) {
				row.put(columns[c], card[c]);
			}
			// Attack is derived as id plus one, so card 3 must read back as 4 below.
			row.put("attack", Integer.parseInt(card[0]) + 1);
			row.put("description", "卡牌" + card[0]);
			// insertOrThrow makes a rejected row fail the test at once rather than leave a gap in
			// the expected ids.
			db.insertOrThrow("tp_ls_card", null, row);
		}

		// The expectations imply the arguments are a row offset, a row count, a filter choosing
		// type, profession, race or quality (0 to 3), and its value: type 随从 matches ids 6, 5, 3,
		// 1 newest first, and skipping one row then taking two gives 5, 3.
		assertEquals(Arrays.asList(5, 3), ids(dao.getKaPaiDatas(1, 2, 0, "随从")));
		assertEquals(Arrays.asList(4, 2), ids(dao.getKaPaiDatas(0, 2, 1, "法师")));
		assertEquals(Arrays.asList(1), ids(dao.getKaPaiDatas(1, 5, 2, "龙")));
		assertEquals(Arrays.asList(2), ids(dao.getKaPaiDatas(2, 2, 3, "普通")));

		List<Integer> byName = ids(dao.getSearchKaPaiDatas("龙"));
		assertEquals(2, byName.size());
		assertEquals(true, byName.containsAll(Arrays.asList(1, 5)));
		// The search also looks at the English name and ignores letter case: bolt matches Frost
		// Bolt but not Fireball.
		assertEquals(Arrays.asList(2), ids(dao.getSearchKaPaiDatas("bolt")));

		KaPaiData wolf = dao.getByIdKaPaiDatas(3);
		assertEquals("狼人", wolf.getName());
		assertEquals("Werewolf", wolf.getNameen());
		assertEquals("野兽", wolf.getRace());
		assertEquals(4, wolf.getAttack());
		assertEquals("卡牌3", wolf.getDescription());
		assertNull(dao.getByIdKaPaiDatas(42));

		// a filter other than 0..3 finds nothing, and the cards stay readable after it
		assertEquals(0, dao.getKaPaiDatas(0, 10, 7, "随从").size());
		assertEquals(Arrays.asList(6, 5, 3, 1), ids(dao.getKaPaiDatas(0, 10, 0, "随从")));
		assertEquals("火龙", dao.getByIdKaPaiDatas(1).getName());
	}

	private static List<Integer> ids(List<KaPaiData> cards) {
		List<Integer> ids = new ArrayList<Integer>();
		for (KaPaiData card : cards) {
			ids.add(card.getId());
		}
		return ids;
	}
}

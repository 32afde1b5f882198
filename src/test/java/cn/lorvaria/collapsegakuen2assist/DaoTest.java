/*
 * Saves the same collect entry and ad record twice through the two DAO singletons, then reads both
 * tables from a second thread. It expects exactly one row in each table, so saving an aid again
 * must not add a row and must not leave the database held by a write.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.collapsegakuen2assist.dao.AddDataDao;
import cn.lorvaria.collapsegakuen2assist.dao.CollectDao;
import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.data.GGData;

public class DaoTest extends AppTestBase {

	@Test
	public void savingAnAidTwiceLeavesBothTablesReadable() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final CollectDao collects = CollectDao.getInstance(app);
		final AddDataDao ads = AddDataDao.getInstance(app);
		CollectData entry = new CollectData();
		entry.setAid(7);
		entry.setTitle("火龙");
		GGData ad = new GGData();
		ad.setAid(7);
		ad.setLitpic("http://img.helper.example/ad/7.png");
		// Two rounds with the same aid 7. The second save must not add a row, because the reader
		// expects a count of 1 in each table.
		for (int i = 0; i < 2; i++) {
			collects.saveCollectData(entry);
			ads.saveAdverData(ad, 1);
		}
		// another thread reads, as CollectListPage does; a left-open write would hold it up for good
		final int[] found = { -1, -1 };
		Thread reader = new Thread(() -> {
			found[0] = collects.getCollectList().size();
			found[1] = ads.getCollectList(ad.getLitpic()).size();
		});
		// Being a daemon and having a 5 s join bound the wait: if the reader blocks, the test ends
		// anyway and fails on the -1 values.
		reader.setDaemon(true);
		reader.start();
		reader.join(5000);
		assertArrayEquals(new int[] { 1, 1 }, found);
	}
}

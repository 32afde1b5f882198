package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.Request;

import cn.lorvaria.collapsegakuen2assist.fragment.GQFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.NewsListPageFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.SPFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.SYZLFragment;

/** The tab fragments' requests: a timing-out one gives up; the grids ask for one page at a time. */
public class FragmentGridsTest extends AppTestBase {

	/** The article-list requests the queue holds (pictures left out). */
	private static List<Request<?>> inFlight() {
		final List<Request<?>> found = new ArrayList<Request<?>>();
		MainApplication.queue.cancelAll(r -> { if (r.getUrl().contains("a=lists")) found.add(r); return false; });
		return found;
	}

	@Test
	public void requestsGiveUpAndGridsAskForOnePageAtATime() throws Exception {
		// SPFragment(0): no arcenumid filter, every article, so several pages
		Fragment[] fragments = { new NewsListPageFragment(4565), new SYZLFragment(1718),
				new GQFragment(31392), new SPFragment(0) };
		for (Fragment f : fragments) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			// the lists queue theirs from an AsyncTask; the answer waits for the main looper
			for (long t = System.currentTimeMillis() + 5000; inFlight().isEmpty() && System.currentTimeMillis() < t;) {
				Thread.sleep(1);
			}
			givesUpAfterTenRetries(inFlight().get(0));
			await(() -> inFlight().isEmpty());
			if (!(f instanceof GQFragment || f instanceof SPFragment)) {
				continue;
			}
			final GridView grid = (GridView) f.getView().findViewById(R.id.grid_tongyong);
			assertEquals(20, grid.getAdapter().getCount());
			grid.setSelection(19);
			pass(100);
			assertEquals(19, grid.getLastVisiblePosition());
			// the fling ends at the last row twice while page 2 is on its way
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			List<Request<?>> pages = inFlight();
			assertEquals(1, pages.size());
			givesUpAfterTenRetries(pages.get(0));
			await(() -> inFlight().isEmpty() && grid.getAdapter().getCount() > 20);
			assertEquals(f instanceof GQFragment ? 25 : 40, grid.getAdapter().getCount());
			for (String r : server.requests()) {
				assertFalse(r, r.contains("page=3"));
			}
		}
	}
}

/*
 * Tests the news-style lists: the three tabs behind main1, the two case tabs behind main6, and the
 * plan and help screens, each opened from the home entry as a user would. The helpers read rows
 * through the adapter, unwrapping a HeaderViewListAdapter so the load-more footer is not counted,
 * and take titles from text1 and the date from text3. Paging here is 10 rows, and page 2 adds 2.
 * The error cases remove a news type from the served data, stop the server or cut the network,
 * then check the toasts and that later requests still work.
 */
package com.quanora.povertyalleviation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.DetailsActivity;
import com.quanora.povertyalleviation.activity.DynamicsActivity;
import com.quanora.povertyalleviation.activity.HelpActivity;
import com.quanora.povertyalleviation.activity.MainActivity;
import com.quanora.povertyalleviation.activity.PlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NewsListTest extends AppTestBase {
	/**
	 * The failure toast shared by the refresh and load-more failure tests.
	 */
	private static final String FAILED = "查询失败，请稍后重试";

	/** Opens a screen from the home entry, as a user does. */
	private static <T extends Activity> T open(int entry, Class<T> screen) {
		// A fresh MainActivity for each call; the entry click queues the intent that follow turns
		// into the target screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(entry).performClick();
		return follow(main, screen);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	private static ListAdapter rowsAdapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
		// unwrapping leaves only the data rows, so counts and positions skip the footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The titles of the list's rows as its adapter shows them. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter rows = rowsAdapter(list);
		// A null adapter gives an empty list, so waits and the zero-row checks can run before any
		// data arrives.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			TextView title = (TextView) rows.getView(i, null, list).findViewById(R.id.text1);
			titles.add(title.getText().toString().trim());
		}
		return titles;
	}

	/** The date that the list's first row shows. */
	private static String date(ListView list) {
		return ((TextView) rowsAdapter(list).getView(0, null, list).findViewById(R.id.text3)).getText().toString().trim();
	}

	/** Waits for the first page (10 rows) and checks its first and last titles. */
	private static void assertFirstPage(ListView list, String first, String tenth) throws Exception {
		waitFor("the first page", () -> titles(list).size() == 10);
		assertEquals(first, titles(list).get(0));
		assertEquals(tenth, titles(list).get(9));
	}

	private static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
		// Returns the first fragment of the given type the manager holds. fail throws, so the null
		// return is never reached.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		fail(type.getSimpleName() + " not shown");
		return null;
	}

	private static void waitForToast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newsTabsShowTypes1To3() throws Exception {
		DynamicsActivity news = open(R.id.main1, DynamicsActivity.class);
		String screen = texts(news.getWindow().getDecorView());
		assertTrue(screen, screen.contains("工作动态") && screen.contains("政策法规") && screen.contains("通知公告"));
		assertFirstPage(list(news, R.id.waterlistView1), "昭化区召开脱贫攻坚推进会", "朝天区组织电商扶贫培训");
		assertFirstPage(list(news, R.id.waterlistView2), "朝天区产业扶贫政策解读", "旺苍县贫困退出标准解读");
		assertFirstPage(list(news, R.id.waterlistView3), "关于开展扶贫数据核查的通知", "关于开展走访慰问的通知");
	}

	@Test
	public void caseTabsPlanAndHelpShowTheirFirstPage() throws Exception {
		DynamicsActivity cases = open(R.id.main6, DynamicsActivity.class);
		String screen = texts(cases.getWindow().getDecorView());
		assertTrue(screen, screen.contains("脱贫案例") && screen.contains("帮扶案例"));
		assertFirstPage(list(cases, R.id.waterlistView1), "苍溪县猕猴桃产业带动增收", "经开区油橄榄种植促脱贫");
		assertFirstPage(list(cases, R.id.waterlistView2), "经开区贫困户靠养牛摘穷帽", "利州区贫困户开农家乐脱贫");
		PlanActivity plan = open(R.id.main4, PlanActivity.class);
		assertFirstPage(list(plan, R.id.waterlistView), "青川县脱贫攻坚三年规划", "剑阁县生态扶贫实施方案");
		HelpActivity help = open(R.id.main5, HelpActivity.class);
		assertFirstPage(list(help, R.id.waterlistView), "剑阁县驻村工作队进村入户", "苍溪县帮扶单位援建便民桥");
	}

	@Test
	public void footerLoadsThePageAfter() throws Exception {
		DynamicsActivity news = open(R.id.main1, DynamicsActivity.class);
		ListView list = list(news, R.id.waterlistView1);
		waitFor("the first page", () -> titles(list).size() == 10);
		ListAdapter all = list.getAdapter();
		// The last position of the full adapter, wrapper included, is the load-more footer, and
		// clicking its view asks for page 2.
		all.getView(all.getCount() - 1, null, list).performClick(); // the load-more footer
		// Page 2 adds 2 rows behind the 10, and the first page's order stays in front.
		waitFor("page 2", () -> titles(list).size() == 12);
		assertEquals("昭化区召开脱贫攻坚推进会", titles(list).get(0));
		assertEquals("青川县召开驻村干部座谈会", titles(list).get(11));
	}

	@Test
	public void refreshWithoutServerShowsTheCachedPage() throws Exception {
		DynamicsActivity news = open(R.id.main1, DynamicsActivity.class);
		ListView list = list(news, R.id.waterlistView3);
		waitFor("the first page", () -> titles(list).size() == 10);
		List<String> before = titles(list);
		// The adapter object in use is kept so the wait can tell when the refresh has set a new
		// one.
		ListAdapter shown = rowsAdapter(list);
		String date = date(list);
		stopServer();
		fragment(news, ThirdFragment.class).onRefresh();
		// With the server down the refresh still installs a new adapter, holding the same 10
		// titles and date and raising no failure toast.
		waitFor("the cached page", () -> rowsAdapter(list) != shown);
		assertEquals(before, titles(list));
		assertEquals("2016-09-28", date);
		assertEquals(date, date(list));
		assertNotEquals(FAILED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowTapOpensDetails() throws Exception {
		PlanActivity plan = open(R.id.main4, PlanActivity.class);
		ListView list = list(plan, R.id.waterlistView);
		waitFor("the first page", () -> titles(list).size() == 10);
		// Position 1 of the data adapter, footer excluded. Clicking its view directly starts
		// DetailsActivity with that row's fields as extras.
		rowsAdapter(list).getView(1, null, list).performClick();
		Intent details = shadowOf(plan).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("剑阁县贫困村退出计划", details.getStringExtra("title"));
		assertEquals("402", details.getStringExtra("id"));
		assertEquals("2016-09-22T13:13:00", details.getStringExtra("time"));
		assertEquals("按年度分解任务，确保如期完成。", details.getStringExtra("description"));
		assertEquals("<p>按年度分解任务，确保如期完成。</p>", details.getStringExtra("details"));
	}

	// error paths

	@Test
	public void replyWithoutResultShowsTheServersMessage() throws Exception {
		JsonObject data = data();
		// Removing key 4 under news leaves the plan screen's type without data; the reply carries
		// the server's message, which is toasted, and the list stays empty.
		data.getAsJsonObject("news").remove("4");
		serve(data);
		PlanActivity plan = open(R.id.main4, PlanActivity.class);
		waitForToast("没有这个新闻类型: 4");
		assertEquals(0, titles(list(plan, R.id.waterlistView)).size());
	}

	@Test
	public void failedRefreshDoesNotBlockTheNext() throws Exception {
		// The server is stopped before the screen opens, so the first load fails.
		stopServer();
		HelpActivity help = open(R.id.main5, HelpActivity.class);
		waitForToast(FAILED);
		ShadowToast.reset();
		// Each refresh after a failure must send a new request: a second FAILED toast, then 10
		// rows once restartServer(DATA) brings the server back.
		help.onRefresh();
		waitForToast(FAILED);
		restartServer(DATA);
		help.onRefresh();
		waitFor("the list after the server is back", () -> titles(list(help, R.id.waterlistView)).size() == 10);
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		PlanActivity plan = open(R.id.main4, PlanActivity.class);
		DynamicsActivity news = open(R.id.main1, DynamicsActivity.class);
		ListView planList = list(plan, R.id.waterlistView);
		ListView newsList = list(news, R.id.waterlistView1);
		// All four lists must finish loading first, so no first-page request is still pending when
		// the server stops.
		waitFor("the first pages", () -> titles(planList).size() == 10 && titles(newsList).size() == 10
				&& titles(list(news, R.id.waterlistView2)).size() == 10 && titles(list(news, R.id.waterlistView3)).size() == 10);
		ShadowToast.reset();
		stopServer();
		plan.onLoadMore();
		fragment(news, FirstFragment.class).onLoadMore();
		// After the reset, two toasts mean both load-mores failed, one toast per screen.
		waitFor("both failures", () -> ShadowToast.shownToastCount() == 2);
		restartServer(DATA);
		// Retrying once the server is back brings 12 rows in both lists, so the failed attempt had
		// not moved on past page 2.
		plan.onLoadMore();
		fragment(news, FirstFragment.class).onLoadMore();
		waitFor("page 2 of both", () -> titles(planList).size() == 12 && titles(newsList).size() == 12);
		assertEquals("经开区贫困户增收实施方案", titles(planList).get(11));
		assertEquals("青川县召开驻村干部座谈会", titles(newsList).get(11));
	}

	@Test
	public void noNetworkShowsTheNetworkToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cut before the screen opens, so only the network toast appears and the
		// first tab stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		DynamicsActivity news = open(R.id.main1, DynamicsActivity.class);
		waitForToast("网络连接不可用，请检查网络");
		assertEquals(0, titles(list(news, R.id.waterlistView1)).size());
	}
}

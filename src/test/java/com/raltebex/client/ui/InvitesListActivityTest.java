/*
 * Drives the invite feed screen against the test server's seed data. Each test opens the screen
 * through open(), which returns the pull list once a known invite theme is listed. Tests then act
 * on rows, the time and place popup menus, or paging. Rows are located by theme text rather than
 * by a fixed position, so a change in seed order does not break the lookups. Row counts leave out
 * header and footer views, because the list's adapter counts those too.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.view.PullToRefreshListViewSimple;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The public invite feed from the stand-in server's seed: rows, the day filter, follow and join. */
@RunWith(TestRunner.class)
public class InvitesListActivityTest {

	/**
	 * Runs before any test, since open() loads the feed from this server.
	 */
	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static ListView open() throws Exception {
		final InvitesListActivity activity = Social.start(InvitesListActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.pull_listview);
		// open() returns only once this seeded theme is listed, so tests read the rows of a loaded
		// feed and not the list as it is before its first load.
		Social.until(() -> Social.find(list, R.id.invite_theme, "周五小酌") >= 0);
		return list;
	}

	@Test
	public void showsTheFeed() throws Exception {
		ListView list = open();
		// The row is found by its theme, so the check holds at whatever position the seed's order
		// puts it.
		View row = Social.row(list, Social.find(list, R.id.invite_theme, "周五小酌"));
		assertEquals("AA制", Social.text(row, R.id.invite_pay_type));
		// tv_iffull stays hidden for an invite with room and shows for the full one, so both
		// states are checked in one feed.
		assertEquals(View.GONE, row.findViewById(R.id.tv_iffull).getVisibility());
		View full = Social.row(list, Social.find(list, R.id.invite_theme, "老友聚会"));
		assertEquals(View.VISIBLE, full.findViewById(R.id.tv_iffull).getVisibility());
	}

	@Test
	public void twoDayFilterKeepsTheNextTwoDays() throws Exception {
		final ListView list = open();
		// The list's context is the activity itself, which gives the test the filter bar without a
		// second reference.
		final InvitesListActivity activity = (InvitesListActivity) list.getContext();
		activity.findViewById(R.id.rl_time).performClick();
		// The time menu is read back as the application's latest PopupWindow, and clicking one of
		// its rows by position picks the filter.
		PopupWindow popup = shadowOf(Social.app()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.menu_pop_list);
		menu.performItemClick(null, 1, 1); // 两天内
		// The filter reloads the feed, so the test waits for the +60 h invite to go before it
		// asserts; otherwise the old rows could still be shown.
		Social.until(() -> Social.find(list, R.id.invite_theme, "商务宴请缺一位") < 0);

		assertEquals("两天内", Social.text(activity, R.id.invite_time_text));
		assertEquals(-1, Social.find(list, R.id.invite_theme, "商务宴请缺一位")); // +60 h
		assertTrue(Social.find(list, R.id.invite_theme, "周五小酌") >= 0); // +30 h
	}

	@Test
	public void loadMoreAfterAFilterChangeAsksTheSecondPage() throws Exception {
		Social.login("13800000101");
		// The reset below waits for exactly 10 rows, so 10 is the page size and the eleventh
		// invite only arrives with page two.
		for (int i = 0; i < 6; i++) {
			Social.publish("小聚" + i); // 11 invites in the feed: two pages
		}
		final ListView list = open();
		final InvitesListActivity activity = (InvitesListActivity) list.getContext();
		((PullToRefreshListViewSimple) list).notifyLoadMore();
		// Page two is loaded first, so all holds the count with both pages.
		Social.until(() -> rows(list) > 10);
		final int all = rows(list);
		activity.findViewById(R.id.rl_time).performClick();
		ListView menu = (ListView) shadowOf(Social.app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_pop_list);
		menu.performItemClick(null, 0, 0); // 全部
		// Choosing 全部 reloads from page one, so the list drops back to 10 rows. The next load-more
		// must ask for page two again and restore all, not ask for a page beyond it.
		Social.until(() -> rows(list) == 10);
		((PullToRefreshListViewSimple) list).notifyLoadMore();
		Social.until(() -> rows(list) == all);

		assertEquals(all, rows(list));
	}

	/**
	 * The adapter counts header and footer views along with invites. For example, 13 adapter items
	 * with one header and one footer give 11 invite rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void loggedInUserFollowsAndJoins() throws Exception {
		Social.login("13800000101");
		final ListView list = open();
		// The position is fixed once, but the row view is fetched again after each click rather
		// than kept.
		final int position = Social.find(list, R.id.invite_theme, "商务宴请缺一位");
		// Every non-digit is stripped, so a label such as 已有3人赴约 parses as 3.
		int joined = Integer.parseInt(Social.text(Social.row(list, position), R.id.invite_partic).replaceAll("\\D", ""));
		Social.row(list, position).findViewById(R.id.focuInvite_textView).performClick();
		// Join is clicked only after follow shows 已关注, which keeps the two actions in order.
		Social.until(() -> "已关注".equals(Social.text(Social.row(list, position), R.id.focuInvite_textView)));
		Social.row(list, position).findViewById(R.id.takeInvite_textView).performClick();
		Social.until(() -> "已赴约".equals(Social.text(Social.row(list, position), R.id.takeInvite_textView)));

		View row = Social.row(list, position);
		assertEquals("已关注", Social.text(row, R.id.focuInvite_textView));
		assertEquals("已赴约", Social.text(row, R.id.takeInvite_textView));
		// Joining raises the count by one. For example, 3 before gives 已有4人赴约.
		assertEquals("已有" + (joined + 1) + "人赴约", Social.text(row, R.id.invite_partic));
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		ListView list = open();
		// This test logs no one in, so the join tap must start the login screen.
		Social.row(list, Social.find(list, R.id.invite_theme, "周五小酌")).findViewById(R.id.takeInvite_textView).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf((InvitesListActivity) list.getContext()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherDistrictDropsTheBusinessAreaPickedInTheFirst() throws Exception {
		final ListView list = open();
		final InvitesListActivity activity = (InvitesListActivity) list.getContext();
		pickDistrict(activity, 2); // 北京市 朝阳区
		// bizs is read by reflection. The range menu only has business areas once the chosen
		// district's list is filled, so the menu is opened after that.
		Social.until(() -> !((List<?>) ReflectionHelpers.getField(activity, "bizs")).isEmpty());
		activity.findViewById(R.id.rl_range).performClick();
		ListView menu = (ListView) shadowOf(Social.app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_pop_list);
		menu.performItemClick(null, 1, 1); // 三里屯, after 全部
		Social.until(() -> Social.find(list, R.id.invite_theme, "商务宴请缺一位") < 0);
		// Switching district must drop the chosen 三里屯. The return of 啤酒烧烤局 shows that the feed is
		// no longer limited to that area.
		pickDistrict(activity, 0); // 北京市 东城区
		Social.until(() -> Social.find(list, R.id.invite_theme, "啤酒烧烤局") >= 0);

		assertTrue(Social.find(list, R.id.invite_theme, "啤酒烧烤局") >= 0);
	}

	/**
	 * Clicks province row 1, then city row 0, then area row district, in the order a user would
	 * choose. The call sites use 0 and 2.
	 */
	private static void pickDistrict(InvitesListActivity activity, int district) {
		activity.findViewById(R.id.rl_position).performClick();
		View popup = shadowOf(Social.app()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.privince_pop_list)).performItemClick(null, 1, 1);
		((ListView) popup.findViewById(R.id.city_pop_list)).performItemClick(null, 0, 0);
		((ListView) popup.findViewById(R.id.area_pop_list)).performItemClick(null, district, district);
	}

	@Test
	public void aRowReusedForAnInviteWithoutANameShowsNoName() throws Exception {
		ListView list = open();
		View row = Social.row(list, Social.find(list, R.id.invite_theme, "周五小酌"));
		int nameless = Social.find(list, R.id.invite_theme, "啤酒烧烤局");
		InvitesListActivity.InviteListAdapter adapter = (InvitesListActivity.InviteListAdapter)
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The name is blanked on the adapter's own invite object. The index subtracts the header
		// count because list positions include the headers.
		adapter.getInvites().get(nameless - list.getHeaderViewsCount()).user_name = ""; // as the server may send it

		// The nameless invite is bound into the row already used for 周五小酌. A name left over from
		// that earlier bind would make the check fail.
		list.getAdapter().getView(nameless, row, list);
		assertEquals("", Social.text(row, R.id.user_name));
	}
}

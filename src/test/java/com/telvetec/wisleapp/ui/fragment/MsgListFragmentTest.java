/*
 * Exercises the messages tab of MainActivity: paging notifications through the load-more footer,
 * retrying a failed page, pull-to-refresh, marking a message read by opening it, and edit mode's
 * delete, mark-all-read and Back. setUp opens the tab and waits for 11 rows, which are page 1's 10
 * messages plus the footer. Expected texts come from notes(page), which queries the same endpoint
 * directly, so they follow the server's current data. Switching the wisle.server property between
 * the saved address and an unreachable one makes single requests fail on demand.
 */
package com.telvetec.wisleapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.ui.activity.MsgDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the messages tab, paged, and its edit mode. */
@RunWith(RobolectricTestRunner.class)
public class MsgListFragmentTest {
    /**
     * The address returned by StandIn.start, put back into wisle.server after each deliberate
     * failure.
     */
    private String server;
    private MainActivity main;
    /**
     * The messages fragment, entry 1 of main.list, which the tests drive and inspect directly.
     */
    private MsgListFragment f;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.login("admin");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_msg).performClick();
        f = (MsgListFragment) main.list.get(1);
        waitForCount(11);
    }

    private void waitForCount(int count) throws InterruptedException {
        // The adapter can still be null right after the tab opens, so it is checked before its
        // items are counted.
        StandIn.waitUntil(() -> f.rvMain.getAdapter() != null && f.rvMain.getAdapter().getItemCount() == count);
    }

    private JSONArray notes(int page) throws Exception {
        // Reads one page directly from the server, outside the app, for comparison with what the
        // list shows.
        return new JSONObject(StandIn.ask("/api/auth/notifications?page=" + page, false)).getJSONArray("data");
    }

    private View row(int position) {
        // Scrolling first makes the position's holder exist, and idling runs the layout so
        // findViewHolderForAdapterPosition does not return null; binding the idle footer this way
        // also posts a load request.
        f.rvMain.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return f.rvMain.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        // Takes the most recent dialog, so it must run right after the click that opened that
        // dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void pagesLoadMoreRetryRefreshAndTapOpensTheMessage() throws Exception {
        System.setProperty("wisle.server", "http://127.0.0.1:9");
        f.onRefresh(f.refreshLayout); // fails, so the list stays and the next page adds to it
        // The address is restored only after this, so the refresh runs against the unreachable
        // one.
        StandIn.settle();
        System.setProperty("wisle.server", server);
        // Binding the idle footer at position 10 asks for page 2, so the count grows from 11 to
        // 21.
        row(10); // the footer: page 2
        waitForCount(21);
        // Row 0 still shows page 1's first title and row 10 shows page 2's first time, so the
        // pages were appended in order.
        assertEquals(notes(1).getJSONObject(0).getJSONObject("data").getString("title"), text(row(0), R.id.tv_hsp_name));
        assertEquals(notes(2).getJSONObject(0).getString("created_at"), text(row(10), R.id.tv_time));

        System.setProperty("wisle.server", "http://127.0.0.1:9");
        row(20); // page 3 fails, the footer offers it again
        // Row 20 is the footer, itself a TextView, so its text is read directly; this is the text
        // the adapter shows after loadMoreFail.
        StandIn.waitUntil(() -> "加载失败，点击重试".equals(((TextView) row(20)).getText().toString()));
        System.setProperty("wisle.server", server);
        // A tap on the failed footer loads again, and with the address restored page 3 adds 5
        // rows: 25 rows plus the footer gives 26.
        row(20).performClick();
        waitForCount(26);
        assertEquals(notes(3).getJSONObject(4).getString("created_at"), text(row(24), R.id.tv_time));
        row(25); // page 4 is empty: the end
        // This is the adapter's text after loadMoreEnd.
        StandIn.waitUntil(() -> "没有更多数据了".equals(((TextView) row(25)).getText().toString()));

        // Robolectric's view animations never call the spinner's end, where SwipeRefreshLayout
        // hands a pull on to the listener: be that end.
        f.refreshLayout.setRefreshing(true);
        f.onRefresh(f.refreshLayout);
        // The refresh replaces the 25 rows with page 1 alone, so the count is back to 11, and the
        // spinner must be off by then.
        waitForCount(11);
        assertFalse(f.refreshLayout.isRefreshing());

        View unread = row(0);
        assertEquals(main.getString(R.string.not_readed), text(unread, R.id.tv_status));
        // The tap marks the message read on the server and starts the detail screen, and waitUntil
        // covers the request.
        unread.findViewById(R.id.ll_root).performClick();
        StandIn.waitUntil(() -> main.getString(R.string.readed).equals(text(row(0), R.id.tv_status)));
        // read_at is no longer null on the server, so the mark was sent and not only drawn.
        assertFalse(notes(1).getJSONObject(0).isNull("read_at"));
        click(f.tvExtra); // rebinding the rows keeps it read
        assertEquals(main.getString(R.string.readed), text(row(0), R.id.tv_status));
        // The intent comes from the tap on row 0, so the detail built from it shows page 1's first
        // title.
        Intent detail = shadowOf(main).getNextStartedActivity();
        MsgDetailActivity shown = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        assertEquals(notes(1).getJSONObject(0).getJSONObject("data").getString("title"),
                ((TextView) shown.findViewById(R.id.tv_msg_title)).getText().toString());
    }

    @Test
    public void editModeDeletesSelectedMarksAllReadAndBackLeavesIt() throws Exception {
        // After rows 0 and 1 are deleted, this third message should head page 1.
        String third = notes(1).getJSONObject(2).getString("id");
        // tvExtra switches edit mode on, which shows the mark-all-read button and a checkbox on
        // each row.
        click(f.tvExtra);
        assertEquals(View.VISIBLE, f.tvSetRead.getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cb_read).getVisibility());
        // A delete with nothing selected is refused with a toast.
        click(main.tvDelete);
        assertEquals(main.getString(R.string.no_message_has_been_select), ShadowToast.getTextOfLatestToast());

        // In edit mode a tap on the row selects it, just as the tap on row 1's checkbox does.
        click(row(0).findViewById(R.id.ll_root));
        click(row(1).findViewById(R.id.cb_read));
        f.rvMain.scrollBy(0, 1500); // rows 0 and 1 scroll off, their holders show later rows: the selection stays
        // Scrolling back rebinds rows 0 and 1, and the delete still finds both selected.
        row(0);
        click(main.tvDelete);
        confirm();
        StandIn.waitUntil(() -> f.tvExtra.getText().toString().equals(main.getString(R.string.edit)));
        // Deleting 2 of the 25 messages leaves 23 across the three pages.
        assertEquals(23, notes(1).length() + notes(2).length() + notes(3).length());
        assertEquals(third, notes(1).getJSONObject(0).getString("id"));
        // A finished delete also leaves edit mode: tvExtra reads edit again and the delete button
        // is hidden.
        assertEquals(View.GONE, main.tvDelete.getVisibility());
        // The list reloads page 1, so the count is back to 11.
        waitForCount(11);
        assertEquals(notes(1).getJSONObject(0).getString("created_at"), text(row(0), R.id.tv_time));

        click(f.tvExtra);
        click(f.tvSetRead);
        confirm();
        StandIn.waitUntil(() -> f.tvSetRead.getVisibility() == View.GONE);
        // Mark-all-read reaches every message on page 1 but not page 2's first message.
        JSONArray page1 = notes(1);
        for (int i = 0; i < page1.length(); i++) {
            assertFalse(page1.getJSONObject(i).isNull("read_at"));
        }
        assertTrue(notes(2).getJSONObject(0).isNull("read_at"));
        StandIn.waitUntil(() -> main.getString(R.string.readed).equals(text(row(0), R.id.tv_status)));

        click(f.tvExtra);
        // Both DOWN and UP are sent; in edit mode Back leaves edit mode instead of finishing the
        // main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.edit), f.tvExtra.getText().toString());
        assertEquals(View.GONE, main.tvDelete.getVisibility());
        assertFalse(main.isFinishing());
    }
}

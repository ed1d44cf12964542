/*
 * Robolectric tests of the notification list and the refer screen. open() signs in, builds
 * NotificationActivity and waits for the first page of ten rows. The helpers then bind rows by
 * scrolling, reach the last row to load the next page, type into the search box, or idle the
 * looper for a while so late answers can land. The tests cover paging to the end, the push tab's
 * hidden fields, search replacing and restoring the list, a student's own list, error toasts that
 * outlive the screen, and sending or refusing a referral.
 */
package com.gallanix.progressreport256;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gallanix.progressreport256.fragment.NotificationFragment;
import com.gallanix.progressreport256.shared.UserShared;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends AppTestBase {
    /**
     * Kept so a test can drive the screen's lifecycle, for example destroying it while a request
     * is still out.
     */
    private ActivityController<NotificationActivity> controller;
    private Activity screen;
    private RecyclerView list;

    private void open(String email, String password) {
        signIn(email, password);
        controller = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.batch_recycler_view);
        waitFor(() -> count() == 10);
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    /** Scrolls to row i, lays it out (binding it) and returns the row's view. */
    private View row(int i) {
        list.scrollToPosition(i);
        // Scrolling only requests a layout, so the looper must run before a holder exists for that
        // position.
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Binds the last row, which asks for the next page, and waits for the answer. */
    private int end() {
        row(count() - 1);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // The end counts as handled once the swipe layout is no longer refreshing.
        waitFor(() -> !swipe.isRefreshing());
        return count();
    }

    /** Lets answers still on their way arrive. */
    private static void settle() {
        // Idles for a fixed 300 ms rather than on a condition, so answers that would change the
        // list have time to arrive before the assertion.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private void search(String term) {
        ((EditText) ((ViewGroup) screen.findViewById(R.id.searchview)).getChildAt(0)).setText(term);
    }

    @Test
    public void smsListPagesAtTheEndUntilAnEmptyPage() {
        open("institute@example.com", "institute123");
        View first = row(0);
        assertEquals("Diya Patel", text(first, R.id.txt_name));
        assertEquals("Fee receipt issued", text(first, R.id.txt_message_content));
        assertEquals("9876500102", text(first, R.id.txt_mobile_no));
        assertEquals("delivered", text(first, R.id.txt_delivery_status));
        // Pages hold ten rows: 10 + 10 = 20, then 20 + 7 = 27, and the third end() gets an empty
        // page, so the count stays 27.
        assertEquals(20, end());
        assertEquals(27, end());
        assertEquals(27, end());
        // paging has stopped: with the server gone, any further request would toast "Fail"
        server.stop();
        settle();
        assertEquals(27, count());
        // No toast means no further page was requested after the empty page.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pushTabHidesNumberAndStatus() {
        open("institute@example.com", "institute123");
        screen.findViewById(R.id.txt_notifaction).performClick();
        // The tab switch reloads the list, so the test waits on both the count and the first
        // message to avoid reading the sms rows still on screen.
        waitFor(() -> count() == 10 && "Exam schedule posted".equals(text(row(0), R.id.txt_message_content)));
        assertEquals(View.GONE, row(0).findViewById(R.id.txt_mobile_no).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.txt_delivery_status).getVisibility());
    }

    @Test
    public void searchReplacesTheListWithMatchesAndClearingRestoresIt() {
        open("institute@example.com", "institute123");
        assertEquals(20, end());
        shadowOf(screen).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchview).getVisibility());
        // one request per keystroke, both in flight at once; each answer is page 0 of its own search
        search("diy");
        search("diya");
        // Only the matches for the full term may remain, and settle() then checks that a late
        // answer for "diy" neither replaces nor adds to the four rows.
        waitFor(() -> count() == 4);
        settle();
        assertEquals(4, count());
        for (int i = 0; i < 4; i++) assertEquals("Diya Patel", text(row(i), R.id.txt_name));
        search("");
        // An empty term brings back the unfiltered first page of ten.
        waitFor(() -> count() == 10);
    }

    @Test
    public void studentSeesOnlyTheirOwnNotifications() {
        open("student@example.com", "student123");
        assertEquals("Fees due on 10th", text(row(0), R.id.txt_message_content));
        assertEquals(17, end());
        // Rows from the start, middle and end of the 17 all carry the signed-in student's name.
        for (int i : new int[] {0, 9, 16}) assertEquals("Aarav Shah", text(row(i), R.id.txt_name));
    }

    @Test
    public void errorAnswerAfterLeavingTheScreenIsStillShown() {
        open("institute@example.com", "institute123");
        // An institute_id the server does not know makes the refresh fail with that message.
        new UserShared(screen).setUserData(new Gson().fromJson(
                "{\"userid\":1,\"user_type\":\"institute\",\"userdata\":{\"institute_id\":99}}", JsonObject.class));
        ((NotificationFragment) controller.get().getSupportFragmentManager().findFragmentByTag(NotificationFragment.Tag)).onRefresh();
        // The screen is torn down before the answer arrives, and the toast must still show.
        controller.pause().stop().destroy();
        waitFor(() -> "Failed, Unknown institute_id".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void referSendsTheNumberAndABlankNumberSendsNothing() {
        signIn("institute@example.com", "institute123");
        Activity refer = launch(ReferToFriendActivity.class, new Intent());
        refer.findViewById(R.id.txt_add).performClick();
        // A blank number is caught before any request, and the screen stays open.
        assertEquals("Please Fill All Field", ShadowToast.getTextOfLatestToast());
        assertFalse(refer.isFinishing());
        ((EditText) refer.findViewById(R.id.edit_mobile_no)).setText("9876543210");
        refer.findViewById(R.id.txt_add).performClick();
        waitFor(refer::isFinishing);
        assertEquals("Referral 1 sent to 9876543210", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referRefusedByTheServerShowsItsMessage() {
        // Stores the unknown institute account directly, with no sign-in, so the referral request
        // is refused and the screen stays open after the error toast.
        new UserShared(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userid\":1,\"user_type\":\"institute\",\"userdata\":{\"institute_id\":99}}", JsonObject.class));
        Activity refer = launch(ReferToFriendActivity.class, new Intent());
        ((EditText) refer.findViewById(R.id.edit_mobile_no)).setText("9876543210");
        refer.findViewById(R.id.txt_add).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed, Unknown institute_id", ShadowToast.getTextOfLatestToast());
        assertFalse(refer.isFinishing());
    }
}

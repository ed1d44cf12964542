/*
 * Robolectric tests that sign in as the institute account against the local server started for
 * each test, open the main screen, and check the dashboard texts, charts and banner against the
 * server's sample data. Other tests change the server's marks or the stored account, then pull to
 * refresh to check the updated chart and the error toasts. The rest click shortcuts and bottom
 * navigation items and check the intents they start and the fragment swap. Each test calls home()
 * first, because it sets the activity field that every other helper reads.
 */
package com.gallanix.progressreport256;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.gallanix.progressreport256.fragment.HomeFragment;
import com.gallanix.progressreport256.fragment.NotificationFragment;
import com.gallanix.progressreport256.model.Batch;
import com.gallanix.progressreport256.model.Exam;
import com.gallanix.progressreport256.shared.UserShared;
import com.github.mikephil.charting.charts.Chart;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    /**
     * The main screen opened by home(); it is null until home() runs.
     */
    private AppCompatActivity a;

    /** Signs in as the institute and waits for the dashboard to load. */
    private void home() throws Exception {
        a = (AppCompatActivity) openAs("institute@example.com", "institute123");
        // The institute name is filled only after the dashboard answer arrives, so non-empty text
        // marks the load as done.
        waitFor(() -> !t(R.id.txt_institute_name).isEmpty());
    }

    private String t(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private Fragment frag(String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Pulls to refresh and waits for the answer. */
    private void refresh() {
        ((HomeFragment) frag(HomeFragment.Tag)).onRefresh();
        // onRefresh starts the request, and the test treats the swipe layout no longer refreshing
        // as the answer having been handled.
        SwipeRefreshLayout s = a.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !s.isRefreshing());
    }

    /** Value of entry i of the chart's data set. */
    private float val(int chart, int i) {
        // Reads the y value of entry i from the chart's single data set; index 0 is the first
        // slice or bar.
        return ((Chart<?>) a.findViewById(chart)).getData().getDataSet().getYVals().get(i).getVal();
    }

    @Test
    public void dashboardShowsTheServersData() throws Exception {
        home();
        assertEquals("Bright Future Academy", t(R.id.txt_institute_name));
        assertEquals("2024-05-20 18:30", t(R.id.txt_last_login));
        assertEquals("4 2 3 3 4", t(R.id.txt_total_student) + " " + t(R.id.txt_total_batch) + " "
                + t(R.id.txt_total_exam) + " " + t(R.id.txt_total_exam_chart) + " "
                + t(R.id.txt_material_upload));
        assertEquals("Maths Unit Test 1", t(R.id.txt_last_exam));
        assertEquals("Date : 2024-04-20", t(R.id.txt_exam_date));
        assertEquals("Science Morning", t(R.id.txt_exam_batch));
        assertEquals("Maths Evening", t(R.id.txt_batch_name));
        assertEquals("05:00 PM - 07:00 PM", t(R.id.txt_batch_date));
        // 27 sms and 26 push notifications of 100 each; marks per subject: Physics 124, Mathematics 122
        assertEquals(27f, val(R.id.piechart, 0), 0);
        // Each pie shows a count and the rest of 100: 27 sms gives slices of 27 and 100 - 27 = 73,
        // and 26 push gives 26 and 74.
        assertEquals(73f, val(R.id.piechart, 1), 0);
        assertEquals(26f, val(R.id.piechart1, 0), 0);
        assertEquals(74f, val(R.id.piechart1, 1), 0);
        assertEquals(124f, val(R.id.barchart, 0), 0);
        assertEquals(122f, val(R.id.barchart, 1), 0);
        assertEquals("[Physics, Mathematics]", ((Chart<?>) a.findViewById(R.id.barchart)).getData().getXVals().toString());
        ViewGroup banner = a.findViewById(R.id.banner);
        // Counts the child views two levels inside the banner; three are expected for the sample
        // data.
        assertEquals(3, ((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void refreshShowsChangedMarks() throws Exception {
        home();
        // exam 1 (Physics), student 101: 42 -> 50, saved on the server as ResultActivity would
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/exam/addExamResult").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("webdata=" + URLEncoder.encode("{\"exam_id\":1,\"result\":[{\"exam_result_id\":\"10101\",\"mark\":\"50\"}]}", "UTF-8")).getBytes());
        }
        assertEquals(200, c.getResponseCode());
        refresh();
        // Physics rises by the 8-mark change, 124 - 42 + 50 = 132, which shows the refresh fetched
        // the chart data again.
        assertEquals(132f, val(R.id.barchart, 0), 0);
    }

    @Test
    public void errorAnswerShowsItsMessage() throws Exception {
        home();
        // The stored account now has a userid the server does not know, so the next dashboard
        // request is refused and the toast is "Failed, " plus the server's message.
        new UserShared(a).setUserData(new JsonParser().parse("{\"userid\":999}").getAsJsonObject());
        refresh();
        assertEquals("Failed, Unknown userid", ShadowToast.getTextOfLatestToast());
        // With the server stopped no answer arrives at all, so the toast is the plain "Fail" text
        // rather than a server message.
        server.stop();
        refresh();
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorAnswerAfterLeavingForTheOtherTabIsStillShown() throws Exception {
        home();
        // Unlike the previous test's account, this one also carries user_type and institute
        // userdata, while its userid is still refused by the server.
        new UserShared(a).setUserData(new JsonParser().parse(
                "{\"userid\":999,\"user_type\":\"institute\",\"userdata\":{\"institute_id\":1}}").getAsJsonObject());
        ((HomeFragment) frag(HomeFragment.Tag)).onRefresh();
        // Leaves the home tab before the refused answer comes back; the toast must still appear
        // after the fragment is gone.
        a.findViewById(R.id.navigation_exam).performClick();
        // Runs the fragment swap now instead of leaving it for the looper.
        a.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> "Failed, Unknown userid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resultAndAttendanceOpenTheFirstExamAndBatch() throws Exception {
        home();
        a.findViewById(R.id.txt_result).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the later call
        // sees only the attendance intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), i.getComponent().getClassName());
        // The exam and the batch travel as serializable extras under "data"; they match the last
        // exam and the batch shown on the dashboard.
        assertEquals("Maths Unit Test 1", ((Exam) i.getSerializableExtra("data")).getExamName());
        a.findViewById(R.id.txt_attendance).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Maths Evening", ((Batch) i.getSerializableExtra("data")).getBatchName());
    }

    @Test
    public void shortcutAndSocialIconOpenTheirTargets() throws Exception {
        home();
        a.findViewById(R.id.lnr_material).performClick();
        assertEquals(MaterialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.img_facebook).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.facebook.com/brightfutureacademy", i.getDataString());
    }

    @Test
    public void bottomNavigationSwapsTheFragment() throws Exception {
        home();
        BottomNavigationView nav = a.findViewById(R.id.navigation);
        a.findViewById(R.id.navigation_exam).performClick();
        waitFor(() -> frag(NotificationFragment.Tag) != null);
        // Only one tab's fragment exists at a time, so the tag of the tab just left finds nothing.
        assertNull(frag(HomeFragment.Tag));
        assertTrue(nav.getMenu().findItem(R.id.navigation_exam).isChecked());
        a.findViewById(R.id.navigation_home).performClick();
        waitFor(() -> frag(HomeFragment.Tag) != null);
        assertNull(frag(NotificationFragment.Tag));
        assertTrue(nav.getMenu().findItem(R.id.navigation_home).isChecked());
    }
}

/*
 * Robolectric tests of entering exam marks, the student report screen and the attendance screen.
 * fromHome() signs in as the institute and returns the intent that a dashboard shortcut starts,
 * and the tests then launch it. save() types a mark into one row, ticks its SMS box and saves
 * through the menu, while rows() joins a list's visible texts into one string. The tests check
 * that a saved mark persists and its SMS reaches the server's notification list, that a refused
 * mark shows the server message, and what a student sees.
 */
package com.gallanix.progressreport256;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppTestBase {

    /** Signs in as the institute, clicks a home shortcut once the dashboard is in; returns the started intent. */
    private Intent fromHome(int id) throws Exception {
        Activity home = openAs("institute@example.com", "institute123");
        // Waits until the result shortcut is enabled, taken as the sign that the dashboard data
        // has loaded, before clicking.
        waitFor(() -> home.findViewById(R.id.txt_result).isEnabled());
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static View row(Activity a, int pos) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Rows are laid out as the list's answer arrives, so this waits for at least pos + 1
        // children; pos is a child index, not an adapter position.
        waitFor(() -> list.getChildCount() > pos);
        return list.getChildAt(pos);
    }

    /** Types the mark into the row, ticks its SMS box, saves and waits for the answer's toast. */
    private static void save(Activity a, int pos, String mark) {
        View row = row(a, pos);
        ((EditText) row.findViewById(R.id.edit_result)).setText(mark);
        row.findViewById(R.id.check_student).performClick();
        // Counting toasts, instead of reading the latest one, lets the wait see a new toast even
        // when an older one has the same text.
        int toasts = ShadowToast.shownToastCount();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** The visible texts of each row: "date [name] value; ...". */
    private static String rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int t : new int[] {R.id.txt_date, R.id.txt_lecture, R.id.txt_attendance}) {
                View v = list.getChildAt(i).findViewById(t);
                // Only visible fields are appended, so a row that hides its lecture or attendance
                // view contributes fewer values, and every row ends with "; ".
                if (v.getVisibility() == View.VISIBLE) b.append(text(v, t)).append(' ');
            }
            b.append("; ");
        }
        return b.toString();
    }

    /** Signs in as the student and waits for both report lists. */
    private static Activity student() throws Exception {
        Activity s = openAs("student@example.com", "student123");
        // The two lists fill from separate answers, so the wait needs both to be non-empty.
        waitFor(() -> !rows(s, R.id.recycler_attendance).isEmpty() && !rows(s, R.id.recycler_exam).isEmpty());
        return s;
    }

    @Test
    public void savedMarkIsShownWhenTheExamIsOpenedAgain() throws Exception {
        Intent exam = fromHome(R.id.txt_result);
        Activity a = launch(ResultActivity.class, exam);
        assertEquals("Maths Unit Test 1", a.getTitle().toString());
        save(a, 2, "47");
        assertEquals("Result saved for 3 students", ShadowToast.getTextOfLatestToast());
        // Launching the same exam intent again reads the saved mark back into row 2.
        View again = row(launch(ResultActivity.class, exam), 2);
        assertEquals("Kabir Mehta 47", text(again, R.id.txt_student_name) + " " + text(again, R.id.edit_result));
        // Searches the sms notifications for the text the saved mark produced, with 47 written as
        // 47.00, to check that an SMS was sent for that student.
        JSONObject q = new JSONObject().put("institute_id", 1).put("type", "sms").put("search", "Maths Unit Test 1: 47.00");
        JsonObject sms = ServiceGenerator.createService(DataAPI.class).getNotification(q).execute().body();
        assertEquals("Kabir Mehta", sms.getAsJsonArray("data").get(0).getAsJsonObject().get("student_name").getAsString());
    }

    @Test
    public void refusedSaveShowsTheServerMessage() throws Exception {
        save(launch(ResultActivity.class, fromHome(R.id.txt_result)), 0, "abc");
        assertEquals("Failed, Invalid mark: abc", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The taller screen lets all six attendance rows be laid out, since rows() reads only children
     * that exist.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void studentSeesTheirAttendanceAndExamRows() throws Exception {
        Activity s = student();
        assertEquals("2024-05-16 Present ; 2024-05-15 Present ; 2024-05-14 Absent ; 2024-05-13 Present ; "
                + "2024-05-10 Present ; 2024-05-09 Absent ; ", rows(s, R.id.recycler_attendance));
        assertEquals("2024-04-20 Maths Unit Test 1 38.00 ; 2024-03-12 Physics Unit Test 1 42.00 ; ",
                rows(s, R.id.recycler_exam));
    }

    @Test
    public void studentNotificationIconOpensNotifications() throws Exception {
        Activity s = student();
        s.findViewById(R.id.img_notification).performClick();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attendanceShowsTheBatchNameAndBackFinishesIt() throws Exception {
        Activity a = launch(AttendanceActivity.class, fromHome(R.id.txt_attendance));
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals("Maths Evening", bar.getTitle().toString());
        // The toolbar's navigation button is found as its ImageButton child, and clicking it must
        // finish the activity.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
    }
}

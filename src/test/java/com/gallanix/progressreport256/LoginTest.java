/*
 * Robolectric tests of signing in against a fresh local server for each test. They check that each
 * account type reaches its own screen or is refused with a toast, and that the saved account list
 * and the stored login are kept correctly. They also check that switching to a saved account signs
 * in as it, and that the data-loading service fills the dropdown store and stops itself.
 */
package com.gallanix.progressreport256;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.gallanix.progressreport256.constant.Constant;
import com.gallanix.progressreport256.dialog.SwitchUserDialogFragment;
import com.gallanix.progressreport256.service.LoadDataService;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.DropdownData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Returns the class name of the next started activity, or null if none started; when one did
     * start, it also asserts that both task flags were set.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        // a new task in place of the old one, so Back cannot return to the previous account's screens
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores any other flags, so the check fails only when one of the two bits is
        // missing.
        assertEquals(flags, next.getFlags() & flags);
        return next.getComponent().getClassName();
    }

    @Test
    public void instituteSignInOpensHomeStartsTheServiceAndSavesTheAccountOnce() {
        LoginActivity login = signIn("institute@example.com", "institute123");
        assertEquals(MainActivity.class.getName(), started(login));
        // The institute sign-in starts LoadDataService; the student test checks that no service
        // starts.
        assertEquals(LoadDataService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        // A second sign-in with the same account leaves one saved entry, and its password is kept
        // so that entry can be switched back to.
        signIn("institute@example.com", "institute123");
        DataShared dataShared = new DataShared(RuntimeEnvironment.getApplication());
        assertEquals(1, dataShared.getSwitchUserList().size());
        assertEquals("institute123", dataShared.getSwitchUserList().get(0).getmPassword());
        // With the login stored, the launcher goes straight to the main screen.
        LoginActivity again = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void studentSignInOpensTheStudentScreen() {
        LoginActivity login = signIn("student@example.com", "student123");
        assertEquals(StudentMainActivity.class.getName(), started(login));
        assertNull(shadowOf(login).getNextStartedService());
    }

    @Test
    public void blankFieldSendsNothing() {
        LoginActivity login = signIn("institute@example.com", "");
        // An empty password stops the request before it is sent, so no screen starts and no
        // account is stored, and getUserData returns null.
        assertEquals("Please Fill All Field", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertNull(new UserShared(login).getUserData());
    }

    @Test
    public void refusedOrOtherAccountsAreNotSignedIn() {
        LoginActivity login = signIn("institute@example.com", "wrong");
        assertEquals("Failed, Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        // Clears the earlier toast so the next assertion reads only the new one.
        ShadowToast.reset();
        login = signIn("staff@example.com", "staff123");
        // The staff account gets the app's own refusal text instead of a server message, and the
        // login flag stays false.
        assertEquals("Please Enter Institute Login!!", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertFalse(new UserShared(login).isLogin());
    }

    @Test
    public void switchingToASavedAccountSignsInAsIt() throws Exception {
        // Signing in as the student first and then as the institute leaves two saved accounts for
        // the switch dialog to list.
        signIn("student@example.com", "student123");
        FragmentActivity main = (FragmentActivity) openAs("institute@example.com", "institute123");
        main.findViewById(R.id.lnr_switch_user).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        SwitchUserDialogFragment dialog = (SwitchUserDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getView().findViewById(R.id.single_fragment_recycler_view);
        // Row 1, the account in use, is ticked, and row 0 is the student account signed in first.
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.single_list_item_check_button)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.single_list_item_check_button)).isChecked());
        // Picking the other account signs in as it, finishes this screen and opens the student
        // screen with the stored account replaced.
        list.getChildAt(0).performClick();
        waitFor(main::isFinishing);
        assertEquals(StudentMainActivity.class.getName(), started(main));
        assertEquals("student", new UserShared(main).getUserData().getUserType());
    }

    @Test
    public void theServiceFillsTheDropdownDataAndStops() {
        signIn("institute@example.com", "institute123");
        // Starts the service directly, using the institute account that the sign-in above stored.
        LoadDataService service = Robolectric.buildService(LoadDataService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        DropdownData dropdownData = new DropdownData(service);
        assertEquals("Maths Evening", dropdownData.getData(Constant.BATCH).get(0).getAsJsonObject().get("batch_name").getAsString());
        // Each of these lists is expected to hold two entries; the key is passed as the assertion
        // message, so a failure names the list.
        for (String key : new String[]{Constant.BOARD, Constant.STREAM, Constant.MEDIUM, Constant.STANDARD, Constant.SUBJECT, Constant.SMSTEMPLATE}) {
            assertEquals(key, 2, dropdownData.getData(key).size());
        }
    }
}

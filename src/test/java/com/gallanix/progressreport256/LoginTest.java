package com.gallanix.progressreport256;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallanix.progressreport256.shared.DataShared;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void instituteSignInOpensHomeAndSavesTheAccount() {
        Intent next = shadowOf(signIn("institute@example.com", "institute123")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("institute@example.com",
                new DataShared(RuntimeEnvironment.getApplication()).getSwitchUserList().get(0).getmEmail());
    }
}

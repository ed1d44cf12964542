/*
 * Hosts ReferFriendFragment, built from the intent extras, directly in the window content.
 */
package com.gallanix.progressreport256;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gallanix.progressreport256.fragment.ReferFriendFragment;

public class ReferToFriendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; on recreation the restored fragment is kept instead of adding another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ReferFriendFragment.getInstance(getIntent().getExtras()), ReferFriendFragment.Tag)
                    .commit();
        }
    }
}

/*
 * Hosts a NotificationFragment built from this activity's intent extras.
 */
package com.gallanix.progressreport256;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gallanix.progressreport256.fragment.NotificationFragment;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the search view that NotificationFragment looks up in its activity.
        setContentView(R.layout.activity_notification);
        // Added only on first creation; on recreation the fragment manager restores it, so adding
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NotificationFragment.getInstance(getIntent().getExtras()), NotificationFragment.Tag)
                    .commit();
        }
    }
}

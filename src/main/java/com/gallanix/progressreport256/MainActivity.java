/*
 * Shows the institute home screen in a container and swaps in notifications when the exam tab is
 * chosen, replacing the fragment on every selection.
 */
package com.gallanix.progressreport256;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.gallanix.progressreport256.fragment.HomeFragment;
import com.gallanix.progressreport256.fragment.NotificationFragment;

/**
 * The institute's main screen: home and notifications behind a bottom navigation.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((BottomNavigationView) findViewById(R.id.navigation)).setOnNavigationItemSelectedListener(this);
        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            show(new HomeFragment(), HomeFragment.Tag);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item other than navigation_exam shows a new HomeFragment.
        if (item.getItemId() == R.id.navigation_exam) {
            show(NotificationFragment.getInstance(null), NotificationFragment.Tag);
        } else {
            show(new HomeFragment(), HomeFragment.Tag);
        }
        return true;
    }

    private void show(Fragment fragment, String tag) {
        // replace drops the container's current fragment, so each tab switch builds its screen
        // anew.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }
}

/*
 * Hosts one fragment under a toolbar. Callers put the fragment itself (a Serializable instance)
 * in the EXTRA_FRAGMENT_SIGNUP extra and, when it needs them, its arguments in the "bundle" extra.
 * The toolbar's title is the public titleView, which the hosted fragments set, and its up arrow
 * goes back.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

public class BaseFragmentActivity extends AppCompatActivity {
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        titleView = (TextView) findViewById(R.id.baseTitle);
        setSupportActionBar((Toolbar) findViewById(R.id.baseToolbar));
        // The title is shown by titleView, not by the action bar itself.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((Toolbar) findViewById(R.id.baseToolbar)).setNavigationOnClickListener(v -> onBackPressed());

        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) getIntent().getSerializableExtra("EXTRA_FRAGMENT_SIGNUP");
            fragment.setArguments(getIntent().getBundleExtra("bundle"));
            getSupportFragmentManager().beginTransaction().replace(R.id.baseContainer, fragment).commit();
        }
    }
}

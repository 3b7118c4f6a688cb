/*
 * Inflates the standard_list layout, sets up the toolbar and colours the fragment container. It
 * then adds the component's main fragment, but only on a first creation.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.wyndham16.R;

/**
 * Shows the main fragment of its component under a toolbar.
 */
public class QMStandardListFragmentActivity extends QMToolbarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_list);
        setupActivity();
        styleViews();
        // On re-creation the fragment manager restores the fragment already added, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            bindContents();
        }
    }

    @Override
    protected void styleViews() {
        findViewById(R.id.fragmentContainer).setBackgroundColor(styleSheet.getBackgroundColor());
    }

    @Override
    protected void bindContents() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, qmComponent.getMainFragment(null))
                .commit();
    }
}

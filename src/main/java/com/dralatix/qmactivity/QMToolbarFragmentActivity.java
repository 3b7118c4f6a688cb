/*
 * Base for screens of one component that use a platform Toolbar as their action bar. onCreate
 * reads the event's context, style sheet, locale manager and the component named by the
 * "component_id" extra. Subclasses then set a layout containing R.id.toolbar and call
 * setupActivity. The up arrow acts as back, and a progress bar is added to the toolbar's end the
 * first time loading is shown.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.dralatix.core.QMContext;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.QMApplication;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.QMEventLocaleManager;
import com.dralatix.wyndham16.R;

/**
 * A screen of one component (extra "component_id") with a toolbar as its action bar.
 */
public abstract class QMToolbarFragmentActivity extends FragmentActivity {

    protected QMQuickEvent qmQuickEvent;
    protected QMContext qmContext;
    protected QMComponentBase qmComponent;
    protected QMStyleSheet styleSheet;
    protected QMEventLocaleManager localer;
    protected Toolbar mToolbar;
    private ProgressBar mLoadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qmQuickEvent = ((QMApplication) getApplication()).getQMQuickEvent();
        qmContext = qmQuickEvent.getQMContext();
        styleSheet = qmQuickEvent.getStyleSheet();
        localer = qmQuickEvent.getQMEventLocaleManager();
        // The component can be null here; setupActivity only sets the title when it is not.
        qmComponent = qmQuickEvent.getComponentById(getIntent().getStringExtra("component_id"));
    }

    /**
     * Call after setContentView: finds the toolbar and makes it the action bar.
     */
    protected void setupActivity() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // After setActionBar, getActionBar controls this toolbar, so the up arrow is shown on it.
        setActionBar(mToolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (qmComponent != null) {
            setTitle(qmComponent.getTitle());
        }
    }

    /**
     * The toolbar's up button leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void styleViews();

    protected abstract void bindContents();

    protected void setLoadingProgressBarVisible(boolean visible) {
        // Created lazily and added only once, so later calls just toggle visibility. mToolbar must
        // already be set by setupActivity.
        if (mLoadingProgressBar == null) {
            mLoadingProgressBar = new ProgressBar(this);
            mToolbar.addView(mLoadingProgressBar, new Toolbar.LayoutParams(Gravity.END));
        }
        // GONE rather than INVISIBLE, so the hidden bar takes no toolbar space.
        mLoadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

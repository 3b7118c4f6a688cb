/*
 * Base for fragments inside a component screen. onCreate calls initData, which reads the event,
 * style sheet, locale manager and component from the application, so those fields are set before
 * onCreateView inflates getFragmentLayout and calls initUI. The component id comes from the
 * fragment's arguments when they hold "component_id", and otherwise from the host activity's
 * intent.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.QMApplication;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.QMEventLocaleManager;

/**
 * A part of a component's screen. Its component is the one of the "component_id" argument, else
 * the hosting screen's.
 */
public abstract class QMFragment extends Fragment {

    protected QMQuickEvent qmQuickEvent;
    protected QMComponentBase qmComponent;
    protected QMStyleSheet styleSheet;
    protected QMEventLocaleManager localer;
    protected Context mContext;
    protected View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData relies on getActivity(), which is already attached when onCreate runs.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself.
        mView = inflater.inflate(getFragmentLayout(), container, false);
        // Runs only after mView is set, because initUI colours that view.
        initUI();
        return mView;
    }

    protected void initData() {
        mContext = getActivity();
        qmQuickEvent = ((QMApplication) getActivity().getApplication()).getQMQuickEvent();
        styleSheet = qmQuickEvent.getStyleSheet();
        localer = qmQuickEvent.getQMEventLocaleManager();
        Bundle arguments = getArguments();
        // The containsKey test lets an argument override the intent's id even when the argument's
        // value is null.
        qmComponent = qmQuickEvent.getComponentById(arguments != null && arguments.containsKey("component_id")
                ? arguments.getString("component_id") : getActivity().getIntent().getStringExtra("component_id"));
    }

    protected void initUI() {
        mView.setBackgroundColor(styleSheet.getBackgroundColor());
    }

    protected abstract void setupFragment(View view);

    protected abstract void styleViews();

    /**
     * Fills the views with the fragment's data; a fragment with data overrides it.
     */
    protected void bindContents() {
    }

    protected abstract int getFragmentLayout();

    public QMQuickEvent getQMQuickEvent() {
        return qmQuickEvent;
    }

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }
}

/*
 * Headless gamification component with no DAO or network helper; setup and tearDown only write
 * debug log lines.
 */
package com.dralatix.conference.gamification;

import android.content.Context;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMHeadlessComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's game; this app offers its list adapters, not its screens.
 */
public class QMGamificationComponent extends QMHeadlessComponent {

    public QMGamificationComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        // The name under which this component is registered and looked up.
        return "Gamification";
    }

    @Override
    public void setup(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).d("Gamification offers its list adapters");
    }

    @Override
    public void tearDown() {
        QL.with(getQMQuickEvent().getQMContext(), this).d("Gamification torn down");
    }
}

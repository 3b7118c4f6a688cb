/*
 * Headless component that builds an attendee DAO over the shared database manager in setup and
 * drops it in tearDown. getQPAttendeeDAO therefore returns null before setup and after tearDown.
 */
package com.dralatix.conference.attendees;

import android.content.Context;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.dagger.Injector;
import com.dralatix.quickstart.configuration.QMHeadlessComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's attendees; this app keeps the ones that log on.
 */
public class QMAttendeesComponent extends QMHeadlessComponent {

    private AttendeeDAO mAttendeeDAO;

    public QMAttendeesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    /**
     * The logon component names this string as a component it depends on.
     */
    public static String getComponentName() {
        return "Attendees";
    }

    @Override
    public void setup(Context context) {
        mAttendeeDAO = new AttendeeDAO(getDatabaseManager());
    }

    public AttendeeDAO getQPAttendeeDAO() {
        return mAttendeeDAO;
    }

    @Override
    public void tearDown() {
        mAttendeeDAO = null;
    }
}

package com.dralatix.conference.logon.event;

/**
 * The post-login chain's next step, after My Documents.
 */
public class QMPostLoginMyExhibitorsRefreshEvent {
}

package com.dralatix.conference.logon.event;

/**
 * Posted after a log on: My Documents refreshes first in the post-login chain.
 */
public class QMPostLoginMyDocumentsRefreshEvent {
}

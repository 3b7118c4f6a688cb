/*
 * Builds the string maps that make up a social analytics event: a base event, an event source, a
 * condition and extended data, each named by a public key constant alongside the submitEvent
 * method name. Each getter fills fixed keys from constants, the quick event's managers and
 * platform build info, then returns its own instance map. Callers therefore receive the same
 * object on every call, and later calls overwrite earlier values. Missing managers or null
 * arguments become empty strings, except the session id, which falls back to "0".
 */
package com.dralatix.conference.gallerylikes.model;

import android.os.Build;

import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;

import java.util.HashMap;

public class QMSocialEvent {

    public static final String METHOD_NAME = "submitEvent";
    public static final String BASE_EVENT = "BaseEvent";
    public static final String EVENT_SOURCE = "EventSource";
    public static final String EVENT_CONDITION = "EventCondition";
    public static final String EXTENDED_DATA = "ExtendedData";

    private static final String SOCIAL_EVENT_VERSION_NUMBER = "2.0";

    private static final String SOURCE_ELEMENT = "SourceElement";
    private static final String APP_VERSION = "AppVersion";
    private static final String EVENT_VERSION = "EventVersion";
    private static final String EVENT_DATE_TIME = "EventDateTime";
    private static final String SEQUENCE_NUMBER = "SequenceNumber";
    private static final String PRIORITY = "Priority";
    private static final String SESSION_ID = "SessionID";
    private static final String NETWORK_TYPE = "NetworkType";
    private static final String NETWORK_TYPE_DETAIL = "NetworkTypeDetail";
    private static final String USER_ID = "UserID";
    private static final String CATEGORY = "Category";
    private static final String CATEGORY_VALUE = "Social";
    private static final String SEVERITY = "Severity";
    private static final String RESOLUTION = "Resolution";
    private static final String COMPONENT_ID = "ComponentID";
    private static final String COMPONENT_TYPE = "ComponentType";
    private static final String COMPONENT_VERSION = "ComponentVersion";
    private static final String DEVICE_ID = "DeviceID";
    private static final String DEVICE_MODEL = "DeviceModel";
    private static final String DEVICE_OS = "DeviceOS";
    private static final String DEVICE_CARRIER = "DeviceCarrier";
    private static final String EVENT_LOCALE = "EventLocale";
    private static final String DEVICE_TYPE = "DeviceType";
    private static final String PLATFORM = "Platform";
    private static final String PLATFORM_VALUE = "MOBILEAPP";
    private static final String DEVICE_VALUE = "Android";
    private static final String USER_AGENT = "UserAgent";
    private static final String APPLICATION = "Application";
    private static final String QUICKEVENT = "QuickEvent";
    private static final String CONDITION = "Condition";
    private static final String NAME = "Name";
    private static final String DATA_TYPE = "DataType";
    private static final String VALUE = "Value";

    /**
     * One map per section, reused by its getter across calls; because the same fixed keys are put
     * each time, the key set stays stable.
     */
    private final HashMap<String, String> baseEventMap = new HashMap<>();
    private final HashMap<String, String> eventSource = new HashMap<>();
    private final HashMap<String, String> eventCondition = new HashMap<>();
    private final HashMap<String, String> extendedData = new HashMap<>();

    private QMQuickEvent qmQuickEvent;

    public QMSocialEvent(QMQuickEvent qmQuickEvent) {
        this.qmQuickEvent = qmQuickEvent;
    }

    public HashMap<String, String> getBaseEvent() {
        baseEventMap.put(EVENT_VERSION, SOCIAL_EVENT_VERSION_NUMBER);
        // Divides milliseconds by 1000, so formatTime receives whole epoch seconds together with
        // the pattern to format them by.
        baseEventMap.put(EVENT_DATE_TIME, DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd'T'HH:mm:ssZ"));
        // Fields with no source here are sent as empty strings, so the key is still present in the
        // map.
        baseEventMap.put(SEQUENCE_NUMBER, "");
        baseEventMap.put(PRIORITY, "");
        // Without a user manager the session id falls back to "0", while the user id below falls
        // back to an empty string.
        baseEventMap.put(SESSION_ID, qmQuickEvent.getQMUserManager() != null ? qmQuickEvent.getQMUserManager().getUserSessionToken() : "0");
        baseEventMap.put(APP_VERSION, String.valueOf(qmQuickEvent.getVersion()));
        baseEventMap.put(NETWORK_TYPE, "");
        baseEventMap.put(NETWORK_TYPE_DETAIL, "");
        baseEventMap.put(USER_ID, qmQuickEvent.getQMUserManager() != null ? qmQuickEvent.getQMUserManager().getUserAttendeeId() : "");
        baseEventMap.put(CATEGORY, CATEGORY_VALUE);
        baseEventMap.put(SEVERITY, "");
        baseEventMap.put(RESOLUTION, "");
        return baseEventMap;
    }

    public HashMap<String, String> getEventSource(String objectType, String objectId, String sourceElement) {

        // Joins maker and model with a slash, then strips every slash and backslash, including the
        // joining one: maker "Maker" and model "A/1" give "MakerA1".
        eventSource.put(DEVICE_MODEL, (Build.MANUFACTURER + "/" + Build.MODEL).replace("\\", "").replace("/", ""));
        eventSource.put(DEVICE_OS, Build.VERSION.RELEASE);
        eventSource.put(EVENT_LOCALE, qmQuickEvent.getQMEventLocaleManager() != null ? qmQuickEvent.getQMEventLocaleManager().getSelectedLocale() : "");
        eventSource.put(DEVICE_TYPE, DEVICE_VALUE);
        eventSource.put(PLATFORM, PLATFORM_VALUE);
        // The device id comes from the analytics helper's UDID and is empty when there is no
        // helper.
        eventSource.put(DEVICE_ID, qmQuickEvent.getQMAnalyticsHelper() != null ? qmQuickEvent.getQMAnalyticsHelper().getUDID() : "");
        // The user agent is the fixed platform name, the same value used for the device type.
        eventSource.put(USER_AGENT, DEVICE_VALUE);
        eventSource.put(APPLICATION, qmQuickEvent.getAppShortName());
        eventSource.put(QUICKEVENT, qmQuickEvent.getAppId());
        // The caller's object type, id and source element fill the component fields; a null
        // argument becomes an empty string.
        eventSource.put(COMPONENT_TYPE, objectType == null ? "" : objectType);
        eventSource.put(COMPONENT_VERSION, "");
        eventSource.put(COMPONENT_ID, objectId == null ? "" : objectId);
        eventSource.put(SOURCE_ELEMENT, sourceElement == null ? "" : sourceElement);
        eventSource.put(DEVICE_CARRIER, "");
        return eventSource;
    }

    public HashMap<String, String> getEventCondition(String condition) {
        // Only one condition key exists, so each call replaces the previous condition in the
        // shared map.
        eventCondition.put(CONDITION, condition == null ? "" : condition);
        return eventCondition;
    }

    /**
     * Holds a single name, type and value triple; calling again overwrites the earlier triple
     * rather than adding a second one.
     */
    public HashMap<String, String> getExtendedData(String name, String dataType, String value) {
        extendedData.put(NAME, name == null ? "" : name);
        extendedData.put(DATA_TYPE, dataType == null ? "" : dataType);
        extendedData.put(VALUE, value == null ? "" : value);
        return extendedData;
    }
}

package com.dralatix.quickstart.localization;

/**
 * Keys of the localized texts (string resources of the same name) and static access to them.
 */
public final class L {

    public static final String LABEL_EMPTY_GALLERY_MESSAGE = "LABEL_EMPTY_GALLERY_MESSAGE";
    public static final String LABEL_PHOTO_SHARE = "LABEL_PHOTO_SHARE";
    public static final String LABEL_LIKE = "LABEL_LIKE";
    public static final String LABEL_LIKES = "LABEL_LIKES";
    public static final String ALERT_MAIL_MY_FAVOURITE_TITLE = "ALERT_MAIL_MY_FAVOURITE_TITLE";
    public static final String ALERT_MAIL_MY_FAVOURITE_MESSAGE = "ALERT_MAIL_MY_FAVOURITE_MESSAGE";
    public static final String ALERT_PDF_ANNOTATION_NO_BULK_EXPORT = "ALERT_PDF_ANNOTATION_NO_BULK_EXPORT";
    public static final String ALERT_SENDING_EMAIL = "ALERT_SENDING_EMAIL";

    /**
     * Set by the event's locale manager when it is created.
     */
    static QMEventLocaleManager sLocaleManager;

    private L() {}

    public static String getString(String key, Object... args) {
        return sLocaleManager.getString(key, args);
    }

    /**
     * Turns the escaped line breaks of a text into real ones; null gives "".
     */
    public static String format(String text) {
        return text == null ? "" : text.replace("\\n", "\n");
    }
}

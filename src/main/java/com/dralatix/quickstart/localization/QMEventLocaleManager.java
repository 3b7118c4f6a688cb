package com.dralatix.quickstart.localization;

import android.content.Context;

/**
 * The event's locale, and its localized texts by key.
 */
public class QMEventLocaleManager {

    private final Context mContext;

    public QMEventLocaleManager(Context context) {
        mContext = context;
        L.sLocaleManager = this;
    }

    public String getSelectedLocale() {
        return mContext.getResources().getConfiguration().locale.toString();
    }

    /**
     * The string resource named by the key, formatted with the arguments; an unknown key is
     * returned as it is.
     */
    public String getString(String key, Object... args) {
        int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        return id == 0 ? key : mContext.getString(id, args);
    }
}

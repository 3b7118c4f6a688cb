package com.dralatix.core.tools.log;

import android.text.TextUtils;
import android.util.Log;

import com.dralatix.core.QMContext;

/**
 * Logger written to android.util.Log, tagged with the caller's class or a given tag, and
 * optionally with a key such as SQL.
 */
public class QL {

    public enum LOG_KEY {SQL}

    private final String mTag;

    private QL(String tag) {
        mTag = tag;
    }

    public static QL with(QMContext qmContext, Object caller) {
        String name = caller.getClass().getSimpleName();
        return new QL(TextUtils.isEmpty(name) ? caller.getClass().getName() : name);
    }

    public static QL tag(QMContext qmContext, String tag) {
        return new QL(tag);
    }

    public QL key(LOG_KEY key) {
        return new QL(key.name() + "/" + mTag);
    }

    public void d(String message) {
        Log.d(mTag, message);
    }

    public void w(String message) {
        Log.w(mTag, message);
    }

    public void e(String message) {
        Log.e(mTag, message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(mTag, message, throwable);
    }
}

package com.dralatix.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The Android context that logging, settings and DAOs work with.
 */
public class QMContext {

    private final Context mContext;

    public QMContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads a raw resource (settings, schema) as UTF-8 text.
     */
    public String readRawResource(int resourceId) {
        try (InputStream in = mContext.getResources().openRawResource(resourceId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + resourceId, e);
        }
    }
}

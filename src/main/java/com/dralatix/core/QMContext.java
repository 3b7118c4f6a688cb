package com.dralatix.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            return readText(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + resourceId, e);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}

package com.dralatix.utility.picasso;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The image loader of one event, built on first use.
 */
public class QPicQMContext {

    private Picasso mPicasso;

    public synchronized Picasso with(Context context) {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return mPicasso;
    }
}

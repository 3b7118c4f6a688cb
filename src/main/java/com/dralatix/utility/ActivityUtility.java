/*
 * Static helpers for user actions that need the network or a mail app. One checks connectivity and
 * tells the user with a short toast when the device is offline; the other wraps a multi-attachment
 * e-mail in a chooser.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dralatix.wyndham16.R;

import java.util.ArrayList;

public final class ActivityUtility {

    private ActivityUtility() {}

    /**
     * True when the device is online; otherwise the user is told so and false is returned.
     */
    public static boolean isOnlineForAction(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. PhotoDetailTest sets it to
        // null so that a like tap goes through the offline branch.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(context, R.string.ALERT_NO_NETWORK, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * A chooser for an e-mail with the given recipient, subject, text and attachments.
     */
    public static Intent getEmailComposerIntentWithAttachment(Context context, String to, String subject, String body,
                                                              String chooserTitle, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type limits the chooser to mail apps, and ACTION_SEND_MULTIPLE lets
        // EXTRA_STREAM carry a list of attachments.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return Intent.createChooser(intent, chooserTitle);
    }
}

/*
 * Stand-in for the Facebook SDK's ShareDialog (com.facebook.android:facebook-share): show starts
 * the share screen (com.facebook.FacebookActivity) for a result, with the content in its extras.
 * The answer comes back through the activity's onActivityResult to the CallbackManager: RESULT_OK
 * with the extra "post_id" is a post, RESULT_OK with "error_message" an error, anything else a
 * cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.getStringExtra("error_message") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error_message")));
            } else if (data.getStringExtra("post_id") != null) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent screen = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("link", String.valueOf(content.contentUrl)).putExtra("title", content.title)
                .putExtra("description", content.description).putExtra("quote", content.quote);
        activity.startActivityForResult(screen, REQUEST_CODE);
    }
}

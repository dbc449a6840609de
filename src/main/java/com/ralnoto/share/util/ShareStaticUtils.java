/*
 * Builds one share message from a ShareContext and hands it to the system chooser. It picks the
 * send action and MIME type by how many image Uris come along.
 */
package com.ralnoto.share.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 通过系统分享面板分享
 */
public class ShareStaticUtils {

    /**
     * Opens the system share sheet with the text and link; the image files, when there are any,
     * go along as attachments.
     */
    public static void startShare(Activity activity, ShareContext shareContext) {
        // A null title becomes empty, so appending never yields the text "null".
        String text = shareContext.shareText == null ? "" : shareContext.shareText;
        // The description wins over the bare link. When both are empty, the text is the title
        // alone.
        if (!TextUtils.isEmpty(shareContext.description)) {
            text += shareContext.description;
        } else if (!TextUtils.isEmpty(shareContext.shareUrl)) {
            text += "   " + shareContext.shareUrl;
        }

        Intent intent = new Intent();
        // A null or empty list sends plain text, a single Uri goes in one stream extra, and two or
        // more use ACTION_SEND_MULTIPLE with the whole list.
        if (shareContext.imageUris == null || shareContext.imageUris.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (shareContext.imageUris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareContext.imageUris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareContext.imageUris);
        }
        // The subject gets the raw shareText, which is not replaced when null.
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContext.shareText);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}

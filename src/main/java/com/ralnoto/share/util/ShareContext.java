package com.ralnoto.share.util;

import android.net.Uri;

import java.util.ArrayList;

/**
 * 分享内容
 */
public class ShareContext {

    /** Title text, also used as the subject. */
    public String shareText;
    /** Address of the share image on the web. */
    public String imagePath;
    /** Image files on the device to attach; may be empty or null. */
    public ArrayList<Uri> imageUris;
    /** Text that follows shareText in the message; the caller puts the link in it. */
    public String description;
    /** The link being shared. */
    public String shareUrl;

    public ShareContext(String shareText, String imagePath, ArrayList<Uri> imageUris, String description, String shareUrl) {
        this.shareText = shareText;
        this.imagePath = imagePath;
        this.imageUris = imageUris;
        this.description = description;
        this.shareUrl = shareUrl;
    }
}

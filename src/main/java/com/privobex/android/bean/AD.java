/*
 * Plain holder for one advertisement: id, image, name and target URL.
 */
package com.privobex.android.bean;

public class AD {
    public int adId;
    public String adImage;
    public String adName;
    public String adUrl;
}

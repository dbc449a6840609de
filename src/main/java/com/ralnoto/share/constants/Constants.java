package com.ralnoto.share.constants;

/**
 * The fields are public and mutable, and the no-arg constructor leaves all four null.
 */
public class Constants {
    public String APP_KEY;
    public String REDIRECT_URL;
    public String SCOPE;
    public String WX_APP_ID;

    public Constants() {
    }

    public Constants(String APP_KEY, String REDIRECT_URL, String SCOPE, String WX_APP_ID) {
        this.APP_KEY = APP_KEY;
        this.REDIRECT_URL = REDIRECT_URL;
        this.SCOPE = SCOPE;
        this.WX_APP_ID = WX_APP_ID;
    }

}

/*
 * Content and images text plus a list of ReturnIngItem entries that starts empty.
 */
package com.privobex.android.bean;

import java.util.ArrayList;

public class ReturnIng {
    public String Content;
    public String Images;
    public ArrayList<ReturnIngItem> ReturnIngItemList = new ArrayList<>();
}

/*
 * One entry with an int id, a long Sort value and content text.
 */
package com.privobex.android.bean;

public class ReturnIngItem {
    
    public int Id;
    public long Sort;
    public String Content;
}

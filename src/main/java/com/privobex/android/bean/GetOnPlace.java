/*
 * Boarding place id and address; the address starts as an empty string.
 */
package com.privobex.android.bean;

public class GetOnPlace {
    public int getOnId;
    public String getOnAddress = "";
}

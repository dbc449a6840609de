/*
 * Serializable contact details: call, name, phone, work number, remark and email.
 */
package com.privobex.android.bean;

import java.io.Serializable;

public class Contact implements Serializable{
	public String contactCall;
	public String contactName;
	public String contactPhone;
	public String contactWorkNumber;
	public String contactRemark;
	public String contactEmail;
}

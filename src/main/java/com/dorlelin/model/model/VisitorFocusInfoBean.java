/*
 * Visit or follow entry pairing user and follow records with a greeting flag and time.
 */
package com.dorlelin.model.model;

public class VisitorFocusInfoBean extends BaseModel {

	private static final long serialVersionUID = 100L;

	public Userinfo guestuser;

	public Focusinfo guestinfo;

    public Focusinfo focusinfo;

    public Userinfo userinfo;

    public boolean sayhi;

    public int time;

}

/*
 * Photo entry pairing a uid string with an image path, both defaulting empty.
 */
package com.dorlelin.model.model;

public class PhotoModel extends BaseModel {

	public String uid = "";

	public String imagePath = "";

}

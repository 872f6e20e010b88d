/*
 * Feedback line with text and a flag for whether the user sent it.
 */
package com.dorlelin.model.model;

public class SuggestionModel extends BaseModel {
	
	public String suggestion;
	
	public boolean fromUser;

}

/*
 * Rose purchase option; rosenum starts at 0 and price at BigDecimal zero, but id starts null.
 */
package com.dorlelin.model.model;

import java.math.BigDecimal;

public class RoseModel extends BaseModel {
	public String title = "";
	public Integer rosenum = 0;

	public Integer id;

	public BigDecimal price = new BigDecimal(0);

	public int roseResId;

}

/*
 * Wallet purchase option; enable is a boxed Boolean, so it starts null, not false.
 */
package com.dorlelin.model.model;

public class WalletModel extends BaseModel {

    public String title;

    public int flowernum;

    public int telfare;

    public Boolean enable;

    public int id;

    public int roseResId;

    public String iapcode;

    public int dateline;

}

/*
 * Base for data models; toJson converts the object with fastjson and returns the resulting JSON
 * text.
 */
package com.dorlelin.model.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String toJson() {
        return JSON.toJSON(this).toString();
    }
}

package com.dorlelin.model.model;

/**
 * 动态
 *
 */
public class Dynamic {
}

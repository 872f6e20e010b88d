/*
 * Declares a generic factory whose newInstance returns a fresh W.
 */
package com.dorlelin.mlove.ui.adpter;

public interface BaseWonder<W> {
    W newInstance();
}

/*
 * Lets each list item report its view type and the number of types.
 */
package com.dorlelin.model.widget.recyclerview;

public interface AdapterModel {
    /**
     * 返回当前数据类型
     *
     * @return
     */
    int getDataType();

    /**
     * 返回当前数据类型的总数
     *
     * @return
     */
    int getDataTypeCount();
}

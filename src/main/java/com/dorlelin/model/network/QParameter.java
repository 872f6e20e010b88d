/*
 * A name/value pair for request parameters; equals compares both fields, and ordering sorts by
 * name and then by value.
 */
package com.dorlelin.model.network;

import java.io.Serializable;

public class QParameter implements Serializable, Comparable<Object> {

    private static final long serialVersionUID = 5164951358145483848L;
    public String mName;
    public String mValue;

    public QParameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public boolean equals(Object arg0) {
        if (arg0 == null) {
            return false;
        }

        if (this == arg0) {
            return true;
        }

        if (!(arg0 instanceof QParameter)) {
            return false;
        }

        QParameter param = (QParameter) arg0;

        // This object's fields must be non-null here, or the call throws NullPointerException.
        return mName.equals(param.mName) && mValue.equals(param.mValue);
    }


    /**
     * 比较
     */
    @Override
    public int compareTo(Object o) {
        int result;

        // Throws ClassCastException for anything that is not a QParameter. Example: (a,2) sorts
        // before (b,1), and (a,1) sorts before (a,2).
        QParameter param = (QParameter) o;
        result = mName.compareTo(param.mName);
        if (result == 0) {
            result = mValue.compareTo(param.mValue);
        }
        return result;
    }

}

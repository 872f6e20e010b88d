package com.dorlelin.model.widget.wheel;

/**
 * Told each time the current item of a wheel changes, while it scrolls or when it is set.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

}

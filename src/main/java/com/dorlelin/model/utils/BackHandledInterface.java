/*
 * Lets a holder be told which BaseFragment is currently selected.
 */
package com.dorlelin.model.utils;

import com.dorlelin.model.ui.BaseFragment;

public interface BackHandledInterface {

    public void setSelectedFragment(BaseFragment selectedFragment);

}

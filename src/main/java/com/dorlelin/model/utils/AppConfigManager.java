/*
 * Gives access to the app-wide AppConfigPB held in MApp.appConfigPB: getInitedAppConfig creates
 * and initialises one only if none exists, while newAppConfig always replaces it with a fresh
 * instance marked initialised and then calls updateAll.
 */
package com.dorlelin.model.utils;

import android.content.Context;

import com.dorlelin.model.MApp;
import com.dorlelin.model.model.AppConfigPB;

public class AppConfigManager {

    public static AppConfigPB getInitedAppConfig(){
        if(MApp.appConfigPB == null){
            AppConfigPB appConfigPB = new AppConfigPB();
            appConfigPB.init(MApp.getContext());
            MApp.appConfigPB = appConfigPB;
        }
        return MApp.appConfigPB;
    }

    public static AppConfigPB newAppConfig(Context context){
        AppConfigPB appConfigPB = new AppConfigPB();
        MApp.appConfigPB = appConfigPB;
        appConfigPB.initNoSync(context);
        appConfigPB.set_init(1);
        appConfigPB.updateAll();
        return appConfigPB;
    }
}

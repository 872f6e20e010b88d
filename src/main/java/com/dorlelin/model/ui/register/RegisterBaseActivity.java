package com.dorlelin.model.ui.register;

import android.os.Bundle;

import com.dorlelin.model.model.RegisterBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.HeaderActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterBaseActivity extends HeaderActivity {

    /**
     * Static and shared across screens, so each sender clears it before putting its own keys.
     */
    public static Map<String,Object> parameters = new HashMap<String, Object>();

    /**
     * Collects registration answers such as account, password and sex across the steps, and lives
     * as long as the process.
     */
    public static RegisterBean rBean = new RegisterBean();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets RegisterGenderDoor close every registration screen at once with
        // destroyGroup("register").
        addActToGroup("register",this);
    }

    /**
     * 这是处理注册网络请求同步转异步
     * @param url
     * @param params
     */
    public void toDoNetWork(String url,Map<String,Object> params){
        RegisterTask requst = new RegisterTask(url);
        requst.init(this, params, true);
        requst.execute();
    }

    /**
     * 这是处理注册的网络请求
     */
    public class RegisterTask extends AsyncHandle{
        private String urlStr;

        public RegisterTask(String urlStr){
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> params) {
            return  WebSyncApi.submitrequest(urlStr,params);
        }

        @Override
        protected void handleData(JSONObject jsonObject,
                                  Map<String, Object> params) throws JSONException {

            // this.code comes from AsyncHandle; any value other than 1 skips success, so the user
            // stays on the current screen.
            if(1 == this.code){
                success(jsonObject);
            }
        }

    }

    /**
     * 处理成功后的回调操作
     * @param jsonObject
     */
    public abstract void success(JSONObject jsonObject);
}

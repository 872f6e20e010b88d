/*
 * Runs a blocking request supplied by a subclass on a shared thread pool, checks the string it
 * returns, and hands the outcome to hooks on the main thread. Call init first to set the context,
 * the parameters and an optional loading dialog, then call execute, which binds the handler to the
 * main looper, submits the worker, shows the dialog and calls startWaitView. The worker calls
 * runTask and then checkReturnData, which can post tip messages and, for a login reply, clear the
 * user state and log out. It then runs handleLongTime and posts one final message whose type
 * encodes the outcome. ThreadHandler turns that message into calls to endWaitView, handleData,
 * netWorkFail or errorFinally. The params, reData and code fields are shared between the worker
 * and the main thread, and stop cancels the worker and drops any queued messages.
 */
package com.dorlelin.model.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.ui.BaseActivity;
import com.dorlelin.model.ui.LoginActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.CommonLog;
import com.dorlelin.model.utils.LogFactory;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncHandle {

    public static final int _TO_VALIDATE = 1005;
    /**
     * 验证无效，执行Activity销毁 并转向登录界面
     */
    public static final int _TO_LOGIN = 1004;
    /**
     * 版本作废
     */
    public static final int _VERSION_DISCARD = 1013;


    /**
     * 直接显示提示信息
     */
    public static final int _SHOW_MESSAGE = 1003;

    public static final int _TO_UPDATE = 1009;
    /**
     * 本地验证出错
     */
    public static final int _VALIDATE_ERROR = 1010;
    /**
     * 服务器返回未知错误
     */
    public static final int _UNKNOW_ERROR = 1007;

    /**
     * One pool is shared by every instance; a cached pool creates threads on demand and reuses
     * idle ones, so concurrent requests do not queue behind each other.
     */
    private static ExecutorService exeService = Executors.newCachedThreadPool();

    private static CommonLog log = LogFactory.createLog("AsyncHandle");

    /**
     * Passed to runTask and to every hook; init never leaves it null, because a null argument is
     * replaced with an empty map.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Created in execute; while it is null, sendTipMessage and the worker's final message are not
     * sent.
     */
    private ThreadHandler handler = null;

    private Context context;

    private LoadingDialog dialog;

    /**
     * When false, ThreadHandler does not toast type 1 messages, and checkReturnData skips its
     * network-failure tips.
     */
    private boolean showdeftip = true;

    /**
     * Gates only the CONNECT_FAIL and CONNECT_EXC tips; the timeout tip depends on showdeftip
     * alone.
     */
    private boolean shownetfail = true;

    /**
     * When not empty, it is shown in place of every tip text; setEorrText ignores null, so it
     * cannot be set back to null.
     */
    private CharSequence eorrMsg;

    /**
     * Written on the worker thread before the final message is posted and read by ThreadHandler on
     * the main thread; it also holds built failure objects that carry a negative code.
     */
    private JSONObject reData = null;

    private UpdateThread thread;

    /**
     * Volatile because stop and the worker read it from other threads than the one that runs
     * execute.
     */
    private volatile Future<?> future;

    /**
     * When true, ThreadHandler cancels the dialog after every message it handles.
     */
    private boolean isAutoDismissDialog = true;
    /**
     * Copied from reData just before handleData runs, so subclasses can read it there; it stays -1
     * until a type 0 result arrives.
     */
    protected int code = -1;
    /**
     * Negative codes put into a built JSON result when runTask returns one of the CONNECT_ marker
     * strings; any code below zero makes the worker report type 2.
     */
    public static final int _CONNECT_FAIL = -1;
    public static final int _CONNECT_TIMEOUT = -2;
    public static final int _CONNECT_EXCEPTION = -3;

    /**
     * Runs on the main thread only for outcome type 0, after endWaitView and before
     * UpdateManager.updateLocalDataAfter; if it throws, errorFinally is called.
     */
    protected abstract void handleData(JSONObject data, Map<String, Object> params) throws JSONException;

    /**
     * Runs on a pool thread. If it returns CONNECT_FAIL, CONNECT_TIMEOUT, CONNECT_EXC or an empty
     * value, checkReturnData handles the result as a network failure.
     */
    protected abstract String runTask(Map<String, Object> params);

    /**
     * Runs on the worker thread after the check, so slow work stays off the main thread; it also
     * runs for built failure results, and a JSONException thrown here turns the outcome into type
     * 3.
     */
    protected void handleLongTime(JSONObject data, Map<String, Object> params)
            throws JSONException {
    }

    /**
     * Called on the main thread for every message except shown tips, before the success or error
     * hooks.
     */
    protected void endWaitView(Map<String, Object> params) {
    }

    /**
     * Called on the calling thread at the end of execute, after the worker has already been
     * submitted.
     */
    protected void startWaitView(Map<String, Object> params) {
    }

    /**
     * Called on the main thread for every outcome other than success, after netWorkFail when that
     * runs, and also when handling the message throws.
     */
    protected void errorFinally(Map<String, Object> params) {

    }

    /**
     * Only called for type 2, which means either a null check result or a response code below
     * zero.
     */
    protected void netWorkFail(Map<String, Object> params) {

    }

    /**
     * Must run before execute. The dialog is built only with a non-null context, and its text
     * comes from the loading string resource.
     */
    public void init(Context cont, Map<String, Object> params, boolean needDialog) {
        context = cont;
        if (params != null) {
            this.params = params;
        } else {
            this.params = new HashMap<String, Object>();
        }
        if (needDialog && context != null) {
            dialog = new LoadingDialog(context, context.getString(R.string.loading));
        } else {
            dialog = null;
        }
    }

    /**
     * Works like the other init but uses a custom dialog text; a null msg means no dialog is
     * built.
     */
    public void init(Context cont, Map<String, Object> params, boolean needDialog, String msg) {
        context = cont;
        if (params != null) {
            this.params = params;
        } else {
            this.params = new HashMap<String, Object>();
        }
        if (needDialog && context != null && msg != null) {
            dialog = new LoadingDialog(context, msg);
        } else {
            dialog = null;
        }
    }

    /**
     * Cancelling with interrupt makes the worker skip its final message, and removing queued
     * messages also drops tips and results already posted. The dialog is cancelled whatever
     * isAutoDismissDialog says.
     */
    public void stop() {
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        DialogCancel();
    }

    public void setAutoDismiss(boolean isatuo) {
        isAutoDismissDialog = isatuo;
    }

    public boolean isShowdeftip() {
        return showdeftip;
    }

    public void setShowdeftip(boolean showdeftip) {
        this.showdeftip = showdeftip;
    }

    public boolean isShownetfail() {
        return shownetfail;
    }

    public void setShownetfail(boolean shownetfail) {
        this.shownetfail = shownetfail;
    }

    public void setEorrText(CharSequence charSequence) {
        if (charSequence != null)
            this.eorrMsg = charSequence;
    }

    /**
     * Compares the class name with the top activity of the most recent task; this keeps the login
     * redirect from running while the login screen is already in front.
     */
    private static boolean isOnTop(Context con, Class<?> classname) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        String runningName = am.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningName.equals(classname.getName());
    }

    public void DialogCancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Submitted to the pool as a Runnable. Unless it is cancelled, it ends by posting one message
     * with end=true whose type is 0 for success, 2 for no data or a negative code, 3 for a JSON
     * error, 4 for any other error after runTask, and 5 for an error thrown by runTask.
     */
    class UpdateThread extends Thread {

        @Override
        public void run() {
            // Starts at 0, so only the fully successful path keeps it.
            int type = 0;
            try {
                String returnStr = runTask(params);
                System.out.println(returnStr);

                try {
                    // 验证数据
                    JSONObject returnData = checkReturnData(params, returnStr);
                    if (returnData != null) {
                        reData = returnData;
                        // 直接更新本地数据
                        UpdateManager.getUpdateManager().updateLocalDataBefore(returnData);
                        LogFactory.createLog("NetResult").i(
                                "FROM:{" + params.get("WHERE") + "}  RETURN:" + returnStr);
                        handleLongTime(returnData, params);
                        // Example: a CONNECT_TIMEOUT response becomes {code:-2}, so type becomes 2
                        // and ThreadHandler calls netWorkFail instead of handleData. A parsed
                        // reply with no code key throws JSONException here, which gives type 3.
                        if (returnData.getInt("code") < 0) {
                            // 没网常规提示
                            type = 2;
                        }
                    } else {
                        // 没网常规提示
                        type = 2;
                    }
                } catch (JSONException e) {
                    type = 3;
                    log.e(e);
                } catch (Exception ne) {
                    type = 4;
                    log.e(ne);
                }
            } catch (Exception ne) {
                type = 5;
                log.e(ne);
            } finally {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("type", type);
                data.putBoolean("end", true);
                msg.setData(data);
                // If the future was cancelled, the message is not sent, so the result hooks are
                // skipped for a stopped request.
                Future<?> f = future;
                if (handler != null && (f == null || !f.isCancelled()))
                    handler.sendMessage(msg);
            }

        }
    }

    private String getparams(Map<String, Object> params) {
        String req = "";
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            req += "{" + entry.getKey() + ":" + entry.getValue() + "}";
        }
        return req;
    }

    public void execute() {
        // Binding to the main looper makes ThreadHandler run its hooks on the UI thread, whichever
        // thread calls execute.
        handler = new ThreadHandler(Looper.getMainLooper());
        thread = new UpdateThread();
        future = exeService.submit(thread);
        if (dialog != null)
            dialog.show();
        // Without a context from init, the application context is used; the login redirect then
        // adds FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
        if (context == null)
            context = MApp.getContext();
        startWaitView(params);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Runs the check with login-redirect handling turned on.
     */
    public JSONObject checkReturnData(Map<String, Object> params, String jsonString) {
        return checkReturnData(params, jsonString, true);
    }

    /**
     * The three marker strings become a built object with a negative code and an optional tip; any
     * other string is parsed, and its code picks a reaction. It returns null for an empty string,
     * after a network-state check, and when parsing fails. If parsing works but a later step
     * throws, the parsed object is still returned.
     */
    public JSONObject checkReturnData(Map<String, Object> params, String jsonString,
                                      boolean isvalidatepassport) {
        JSONObject dataObj = null;
        if (!Common.empty(jsonString)) {
            try {
                if ("CONNECT_FAIL".equals(jsonString)) {
                    if (context != null && showdeftip && shownetfail)
                        sendTipMessage(context.getString(R.string.asyn_net_connection_fail));
                    dataObj = new JSONObject();
                    dataObj.put("code", _CONNECT_FAIL);
                    log.i(jsonString);
                } else if ("CONNECT_TIMEOUT".equals(jsonString)) {
                    if (context != null && showdeftip)
                        sendTipMessage(context.getString(R.string.asyn_net_connection_timeout));
                    dataObj = new JSONObject();
                    dataObj.put("code", _CONNECT_TIMEOUT);
                    log.i(jsonString);
                } else if ("CONNECT_EXC".equals(jsonString)) {
                    if (context != null && showdeftip && shownetfail)
                        sendTipMessage(context.getString(R.string.asyn_net_connection_error));
                    dataObj = new JSONObject();
                    dataObj.put("code", _CONNECT_EXCEPTION);
                    log.i(jsonString);
                } else {

                    dataObj = new JSONObject(jsonString);
                    // Example: {"code":1003,"msg":"x"} posts "x" as a tip, and a code of 1004 with
                    // isvalidatepassport true starts the logout path below.
                    Integer code = dataObj.getInt("code");

                    if (code == _SHOW_MESSAGE) {
                        String msg = dataObj.getString("msg");
                        if (context != null)
                            sendTipMessage(msg);
                    } else if (code == _TO_LOGIN && isvalidatepassport) {
                        // Skipped while the login screen is on top, so repeated 1004 replies do
                        // not repeat the logout or stack login screens.
                        if (context != null && !isOnTop(context, LoginActivity_.class)) {
                            sendTipMessage(context.getString(R.string.asyn_to_login));
                            UserInfoDPB user = UserInfoManager.getUserInfoInstance();
                            if (user != null && !user.isDataInvalid())
                                user.setDataInvalid();
                            UpdateManager.getUpdateManager().refreshUpdateManager();
                            //销毁所有Activity
                            //清空注册组
                            BaseActivity.destroyGroup("register");
                            //登录组
                            BaseActivity.destroyGroup("logined");
                            // The login screen opens once logout ends, also when it fails, since
                            // local state has already been cleared.
                            MApp.logout(new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent(context, LoginActivity_.class);
                                    // Starting an activity from a context that is not an Activity
                                    // needs FLAG_ACTIVITY_NEW_TASK.
                                    if (!(context instanceof Activity))
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {
                                    onSuccess();
                                }
                            });

                        }
                    } else if (code == _TO_VALIDATE) {
                    } else if (code == _TO_UPDATE || code == _UNKNOW_ERROR) {
                    } else if (code > 0) {

                    }
                }
            } catch (Exception e) {
                if (context != null && showdeftip)
                    LogFactory.createLog("AsyacHandle").e(e);
            }
        } else {
            // 给出网络错误提示
            if (context != null && showdeftip)
                Common.CheckNetworkState(context);
        }
        return dataObj;
    }

    /**
     * Posts a type 1 message with end=false, so ThreadHandler only shows it as a toast and does
     * not treat the request as finished; it is reached from the worker thread through
     * checkReturnData.
     */
    private void sendTipMessage(String msgStr) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("type", 1);
        data.putBoolean("end", false);
        data.putString("msg", msgStr);
        msg.setData(data);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private class ThreadHandler extends Handler {

        public ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Defaults to true in case reading the bundle throws.
            Boolean end = true;
            try {
                int type = msg.getData().getInt("type");
                end = msg.getData().getBoolean("end");
                if (type == 1 && showdeftip) {
                    CharSequence message = "";
                    if (TextUtils.isEmpty(eorrMsg)) {
                        message = msg.getData().getString("msg");
                    } else {
                        message = eorrMsg;
                    }
                    ToastUtil.showShort(message.toString());
                } else {
                    endWaitView(params);
                    if (type == 0 && reData != null) {
                        code = reData.getInt("code");
                        handleData(reData, params);
                        UpdateManager.getUpdateManager().updateLocalDataAfter(reData, context);

                    } else {
                        if (type == 2) {
                            // 给出网络错误提示
                            netWorkFail(params);
                        }
                        errorFinally(params);
                    }
                }
            } catch (Exception e) {
                log.e(e);
                errorFinally(params);
            } finally {
                // This also runs for tip messages, so with auto-dismiss on, the dialog closes at
                // the first tip, before the result arrives.
                if (dialog != null && isAutoDismissDialog)
                    dialog.cancel();
                if (end)
                    ThreadHandler.this.removeCallbacks(thread);
            }
        }
    }

}

/*
 * Builds a URL-encoded query string from a parameter list and sends it with QHttpClient
 * synchronously or QAsyncHttpClient asynchronously. It uses GET, a multipart POST when files are
 * given, or a plain POST. The synchronous path does not throw for request errors; it maps them to
 * the marker strings that AsyncHandle.checkReturnData recognizes. The asynchronous path only
 * reports whether the request was dispatched, and results go to the QAsyncHandler.
 */
package com.dorlelin.model.network;

import android.content.Context;
import android.widget.ProgressBar;

import com.dorlelin.model.utils.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NetRequest {

    /**
     * 发送一个同步的 HTTPRequest
     *
     * @param url        请求地址
     * @param httpMethod 请求方法 GET、POST
     * @param listParam  存放获取参数的数组
     * @param listFile   存放文件的数组
     * @return 同步返回String
     */
    public String syncRequest(String url, String httpMethod,
                              List<QParameter> listParam, List<QParameter> listFile) {

        // Delegates with no progress callback and a timeout of 0.
        return syncRequest(url, httpMethod, listParam, listFile, null, 0);
    }

    /**
     * 发送一个同步的 HTTPRequest
     *
     * @param url        请求地址
     * @param httpMethod 请求方法 GET、POST
     * @param listParam  存放获取参数的数组
     * @param listFile   存放文件的数组
     * @param progressCb 设置进度条监听
     * @return 同步返回String
     */
    public String syncRequest(String url, String httpMethod,
                              List<QParameter> listParam, List<QParameter> listFile, ProgressCb progressCb) {

        return syncRequest(url, httpMethod, listParam, listFile, progressCb, 0);
    }

    /**
     * 发送一个同步的 HTTPRequest
     *
     * @param url        请求地址
     * @param httpMethod 请求方法 GET、POST
     * @param listParam  存放获取参数的数组
     * @param listFile   存放文件的数组
     * @param timeout    同步时长
     * @return 同步返回String
     */
    public String syncRequest(String url, String httpMethod,
                              List<QParameter> listParam, List<QParameter> listFile, int timeout) {

        return syncRequest(url, httpMethod, listParam, listFile, null, timeout);
    }

    /**
     * 发送一个同步的 HTTPRequest
     *
     * @param url        请求地址
     * @param httpMethod 请求方法 GET、POST
     * @param listParam  存放获取参数的数组
     * @param listFile   存放文件的数组
     * @param progressCb 设置进度条监听
     * @param timeout    同步时长
     * @return 同步返回String
     */
    public String syncRequest(String url, String httpMethod, List<QParameter> listParam,
                              List<QParameter> listFile, ProgressCb progressCb, int timeout) {
        // A null or empty URL returns null without sending anything; AsyncHandle treats that like
        // an empty response.
        if (url == null || "".equals(url))
            return null;
        String s = null;
        try {
            StringBuffer sbQueryString = new StringBuffer();

            // 格式化参数
            sbQueryString.append(this.formEncodeParameters(listParam));
            String queryString = sbQueryString.toString();
            // 建立HttpClient
            QHttpClient http = new QHttpClient();
            // Only the exact string "GET" selects GET, so any other method, including lowercase
            // "get", is sent as POST; files are only sent on the POST path.
            if ("GET".equals(httpMethod)) {
                s = http.httpGet(url, queryString, timeout);
            } else if (listFile != null && listFile.size() != 0) {
                s = http.httpPostWithFile(url, queryString, listFile, timeout,
                                          progressCb);
            } else {
                s = http.httpPost(url, queryString, timeout);
            }

        } catch (ConnectException e) {
            s = "CONNECT_FAIL";
            LogFactory.createLog().e(e);
        } catch (SocketTimeoutException e) {
            s = "CONNECT_TIMEOUT";
            LogFactory.createLog().e(e);
        } catch (Exception e) {
            s = "CONNECT_EXC";
            e.printStackTrace();
            LogFactory.createLog().e(e);
        }

        return s;

    }

    /**
     * 执行一个异步 Request.
     *
     * @param httpMethod   请求方法
     * @param url          请求地址
     * @param listParam    参数数组
     * @param listFile     文件数组
     * @param asyncHandler 回调接口
     * @param cookie       commonHandle标示
     * @return 请求是否已发出
     */
    public boolean asyncRequest(Context ctx, String url,
                                String httpMethod, List<QParameter> listParam,
                                List<QParameter> listFile,
                                QAsyncHandler asyncHandler, Object cookie) {

        // Stays false when building or sending throws, so false always means not dispatched.
        boolean reValue = false;
        try {
            StringBuffer sbQueryString = new StringBuffer();

            // 格式化参数
            sbQueryString.append(this.formEncodeParameters(listParam));
            String queryString = sbQueryString.toString();
            // 建立HttpClient
            QAsyncHttpClient asyncHttp = new QAsyncHttpClient();
            if ("GET".equals(httpMethod)) {
                reValue = asyncHttp.httpGet(url, queryString,
                                            asyncHandler, cookie);
            } else {
                // Post
                if (listFile != null && listFile.size() != 0) {
                    reValue = asyncHttp.httpPostWithFile(url, queryString, listFile, asyncHandler,
                                                         cookie);
                } else {
                    reValue = asyncHttp.httpPost(url, queryString, asyncHandler,
                                                 cookie);
                }
            }

        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }

        return reValue;
    }

    /**
     * 格式化请求参数
     */
    private String formEncodeParameters(List<QParameter> parameters) {

        // Only values are encoded; names are appended as given. A null list throws
        // NullPointerException, which the callers catch.
        List<QParameter> encodedParams = new ArrayList<QParameter>();

        for (QParameter param : parameters) {
            encodedParams.add(new QParameter(param.mName, encode(param.mValue)));
        }

        return normalizeRequestParameters(encodedParams);
    }

    // UTF8编码

    private static String encode(String value) {

        String encoded = null;

        try {
            // URLEncoder uses form encoding and turns spaces into "+", while a literal "+" becomes
            // "%2B", so the replacement below only changes spaces. Example: "a b+c" gives
            // "a+b%2Bc" and then "a%20b%2Bc".
            encoded = URLEncoder.encode(value, "UTF-8");

            // 空格编码为%20而不是+
            if (encoded.contains("+")) {
                encoded = encoded.replace("+", "%20");
            }

        } catch (UnsupportedEncodingException ignore) {
            LogFactory.createLog().e(ignore);
        }
        return encoded;

    }

    /**
     * Joins name=value pairs with "&" in list order with no trailing separator; for example, (a,1)
     * and (b,x%20y) give "a=1&b=x%20y", and an empty list gives "".
     */
    private String normalizeRequestParameters(List<QParameter> parameters) {

        StringBuffer sb = new StringBuffer();

        for (int loc = 0, nParArrayLen = parameters.size(); loc < nParArrayLen; loc++) {
            QParameter p = parameters.get(loc);
            sb.append(p.mName);
            sb.append("=");
            sb.append(p.mValue);

            if (loc < nParArrayLen - 1) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * 设置进度条监听器
     */
    public static interface ProgressCb {

        /**
         * 进度回调
         *
         * @param countLength  总长度
         * @param fileSendLength 已经发送进度
         */
        void callback(long countLength, long fileSendLength);

        /**
         * 设置一个进度条控件
         *
         * @param processBar
         */
        void setProgress(ProgressBar processBar);
    }

}

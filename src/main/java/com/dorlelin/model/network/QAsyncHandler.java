package com.dorlelin.model.network;

/**
 * 异步调用处理接口.
 */
public interface QAsyncHandler {

    /**
     * 调用完成后执行的回调函数.
     *
     * @param statusCode  返回状态码
     * @param content 返回内容
     * @param cookie  标档参数
     */
    public void onCompleted(int statusCode, String content, Object cookie);

    /**
     * 异常处理回调函数.
     *
     * @param t      异常对象
     * @param cookie 标档参数
     */
    public void onThrowable(Throwable t, Object cookie);

}

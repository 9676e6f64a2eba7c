package net;

public class ResultListener<T> {

    /**
     * 服务器返回数据成功
     */
    public void onSuccess(T t) {
    }

    /**
     * 失败的回调
     */
    public void onError(int errorCode, String errorMsg) {
    }

}

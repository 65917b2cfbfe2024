package com.xh.common.networkapi.listener;

import com.xh.android.bean.RequestFailBean;

/**
 * Callback of one request. The reply's data is parsed into T, the type argument this class is
 * subclassed with (read from the subclass's generic superclass). The layer calls it on the main
 * thread.
 */
public abstract class AbstractOnApiListener<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(RequestFailBean bean);

    /** Same as onSuccess; the entry point used by the API layer when forwarding a result. */
    public void success(T data) {
        onSuccess(data);
    }

    /** Failure given as a code and a message; by default it reaches onError as a RequestFailBean. */
    public void failed(int code, String msg) {
        RequestFailBean bean = new RequestFailBean();
        bean.setErrorCode(code);
        bean.setBusinessErrorMsg(msg);
        bean.setTipInfo(msg);
        onError(bean);
    }
}

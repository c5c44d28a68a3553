package com.tencent.android.tpush;

/**
 * Plain stand-in of the push SDK's operation callback.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

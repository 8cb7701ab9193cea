package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (not served by any registry here): the answer of a QQ request.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

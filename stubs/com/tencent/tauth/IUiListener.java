// Stand-in for the Tencent QQ open SDK (IUiListener): result callback, called members only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

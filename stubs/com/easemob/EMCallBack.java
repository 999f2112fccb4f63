// Stand-in for the Easemob chat SDK (EMCallBack): callback of the in-memory chat replacement, called members only.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

// Stand-in for Alibaba SDK's InitResultCallback: told how AlibabaSDK.asyncInit ended.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}

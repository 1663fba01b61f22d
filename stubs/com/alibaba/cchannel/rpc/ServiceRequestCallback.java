// Stand-in for Alibaba cloud channel's ServiceRequestCallback: told how an RPC call ended.
package com.alibaba.cchannel.rpc;

public interface ServiceRequestCallback {

    void onSuccess(ServiceResponse response);

    void onFailed(ServiceInvokeException exception);

    void networkException();
}

// Stand-in for Alibaba cloud channel's RpcService: sends a ServiceRequest to the cloud.
package com.alibaba.cchannel.rpc.plugin;

import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;

public interface RpcService {

    void call(ServiceRequest request, ServiceRequestCallback callback);
}

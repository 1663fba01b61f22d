// Stand-in for Alibaba cloud channel's ServiceResponse: the data an RPC call answered.
package com.alibaba.cchannel.rpc;

public class ServiceResponse {

    private final String data;

    public ServiceResponse(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

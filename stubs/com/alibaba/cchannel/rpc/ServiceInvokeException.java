// Stand-in for Alibaba cloud channel's ServiceInvokeException: an RPC call the service refused, with its error code.
package com.alibaba.cchannel.rpc;

public class ServiceInvokeException extends Exception {

    private final int code;

    public ServiceInvokeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

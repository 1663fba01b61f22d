// Stand-in for Alibaba SDK's ResultCode: the outcome of loading or initialising a service.
package com.alibaba.sdk.android;

public class ResultCode {

    public static final ResultCode SUCCESS = new ResultCode(0, "SUCCESS");
    public static final ResultCode SYSTEM_EXCEPTION = new ResultCode(1, "SYSTEM_EXCEPTION");

    public int code;
    public String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

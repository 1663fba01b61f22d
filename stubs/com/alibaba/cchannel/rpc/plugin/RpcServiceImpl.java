// Stand-in for Alibaba cloud channel's RPC plugin and the sign-in service behind it, loaded by
// AlibabaSDK through BeanLoader. It answers the request's "url" (/v2/user/login?... or
// /v2/user/logout?..., ending in &sign=MD5 of what precedes it) out of the in-memory cloud of
// the BasicSDK stand-in.
package com.alibaba.cchannel.rpc.plugin;

import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.ixralin.BasicSDK.Cloud;
import com.ixralin.Encrypt.MD5;

import java.util.HashMap;
import java.util.Map;

public class RpcServiceImpl implements RpcService {

    @Override
    public void call(ServiceRequest request, ServiceRequestCallback callback) {
        String url = request.getParameter("url");
        int at = url.lastIndexOf("&sign=");
        String signed = url.substring(0, at);
        String sign = url.substring(at + "&sign=".length());
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : signed.substring(signed.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }

        int code = -1;
        String data = "";
        if (signed.startsWith("/v2/user/login?")) {
            String password = Cloud.passwordOf(params.get("username"));
            if (password == null) {
                code = 3001;
            } else if (!signed.endsWith(MD5.getMD5String(password)) || !MD5.getMD5String(signed).equals(sign)) {
                // the signed data ends with the MD5 of the password
                code = 3002;
            } else {
                code = 0;
                data = String.valueOf(Cloud.openSession(params.get("username")));
            }
        } else if (signed.startsWith("/v2/user/logout?")) {
            code = Cloud.closeSession(Integer.parseInt(params.get("userid")));
        }

        if (code == 0) {
            callback.onSuccess(new ServiceResponse(data));
        } else {
            callback.onFailed(new ServiceInvokeException(code, "refused with code " + code));
        }
    }
}

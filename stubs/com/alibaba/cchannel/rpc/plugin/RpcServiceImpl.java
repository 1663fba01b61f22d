// Stand-in for Alibaba cloud channel's RPC plugin and the sign-in service behind it, loaded by
// AlibabaSDK through BeanLoader. It answers the request's "url" (/v2/user/login?... or
// /v2/user/logout?..., ending in &sign=MD5 of what precedes it, for login followed by the app's key
// and the MD5 of the password) out of the in-memory cloud of the BasicSDK stand-in.
package com.alibaba.cchannel.rpc.plugin;

import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.ixralin.BasicSDK.Cloud;
import com.ixralin.Encrypt.MD5;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }

        int code = -1;
        String data = "";
        if (signed.startsWith("/v2/user/login?")) {
            String password = Cloud.passwordOf(params.get("username"));
            if (password == null) {
                code = 3001;
            } else if (!MD5.getMD5String(signed + Cloud.appKeyOf(params.get("appId")) + MD5.getMD5String(password)).equals(sign)) {
                // the sign covers the app's key and the MD5 of the password, which the url does not carry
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

// Stand-in for Alibaba cloud channel's ServiceRequest: an RPC call's target and parameters.
package com.alibaba.cchannel.rpc;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequest {

    private String domain;
    private String resource;
    private String version;
    private final Map<String, String> parameters = new HashMap<String, String>();

    public ServiceRequest setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public ServiceRequest setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public ServiceRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    public ServiceRequest addParameters(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }
}

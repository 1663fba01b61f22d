// Stand-in for Alibaba cloud channel's RunnableCallbackAdapter: told how a channel task ended.
package com.alibaba.cchannel.core.task;

public abstract class RunnableCallbackAdapter<T> {

    public void onSuccess(T result) {
    }

    public void onFailed(Exception exception) {
    }
}

/*
 * Loads a service class by name and gets an instance from its public static INSTANCE field, or
 * else from its public no-argument constructor. It then runs an optional init(AppContext) method
 * and registers the instance under the named interface in the plugin's AppContext. A
 * ServiceRegistry lookup first ends the load early when the interface already has a service.
 * Failures come back as ResultCode values, not as exceptions.
 */
package com.alibaba.sdk.android.bean;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.app.AppContextRegistry;
import com.alibaba.sdk.android.service.registry.ServiceRegistry;
import com.alibaba.sdk.android.trace.AliSDKLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Service插件初始化和加载工具
 */
public final class BeanLoader {

    /**
     * serviceName may be null. The registry check and the final registration are then skipped, but
     * the class is still instantiated and initialised.
     */
    public static ResultCode loadBean(String pluginName, String serviceName, String className,
                                      Map<String, String> data) {
        try {
            Class<?> serviceInterface = null;
            if (serviceName != null) {
                serviceInterface = Class.forName(serviceName);
                Object serviceCached = ServiceRegistry.getService(serviceInterface, null);
                if (serviceCached != null) { // 如果服务已注册，直接返回
                    return ResultCode.SUCCESS;
                }
            }

            Class<?> clazz = Class.forName(className);
            Object serviceObject;
            try {
                // getField finds only public fields, so a missing or non-public INSTANCE falls
                // through to the constructor path.
                Field field = clazz.getField("INSTANCE"); // 单例服务类，获取INSTANCE实例
                serviceObject = field.get(null);
            } catch (NoSuchFieldException e) {
                Constructor<?> constructor = clazz.getConstructor(); // 普通类服务，每次创建一个新实例
                serviceObject = constructor.newInstance();
            }

            AppContext appContext = AppContextRegistry.INSTANCE.getAppContext(pluginName); // 获取当前服务Service的Context

            // 执行服务类的初始化
            try {
                Method method = clazz.getMethod("init", AppContext.class);
                // For a void init, invoke returns null, the cast succeeds and the result becomes
                // SUCCESS. A non-void init that returns anything but SUCCESS stops the load before
                // registration.
                ResultCode resultCode = (ResultCode)method.invoke(serviceObject, appContext);
                if (method.getReturnType() == Void.TYPE) {
                    resultCode = ResultCode.SUCCESS;
                }
                if (resultCode != ResultCode.SUCCESS) {
                    return resultCode;
                }
            } catch (NoSuchMethodException ignore) { // 不实现init方法也不需要有任何错误
            }

            if (serviceInterface != null) {
                appContext.registerService(new Class[]{serviceInterface}, serviceObject, data);
            }
            return ResultCode.SUCCESS;
        } catch (ClassNotFoundException e) {
            AliSDKLogger
                    .i("BeanLoader",
                            "security guard is not avaiable, skip security initialization, the error message is  " +
                                    e.getMessage());
        } catch (InvocationTargetException e) {
            AliSDKLogger
                    .e("BeanLoader",
                            "Fail to load the service plugin " + pluginName + " interface " + serviceName + " beanClass " + className);
            // Uses the message of the exception thrown inside the constructor or init when there
            // is one, otherwise the wrapper's own message.
            return new ResultCode(ResultCode.SYSTEM_EXCEPTION.code, e.getTargetException() != null ? e
                    .getTargetException().getMessage() : e.getMessage());
        } catch (Exception e) {
            AliSDKLogger
                    .e("BeanLoader",
                            "Fail to load the service plugin " + pluginName + " interface " + serviceName + " beanClass " + className);
            return new ResultCode(ResultCode.SYSTEM_EXCEPTION.code, e.getMessage());
        }
        return ResultCode.SUCCESS;
    }
}

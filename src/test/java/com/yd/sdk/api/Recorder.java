package com.yd.sdk.api;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A listener of any callback interface that writes down each call as "method" or "method:arg".
 */
public final class Recorder {
    public final List<String> calls = new ArrayList<>();

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            calls.add(args == null || args.length == 0 ? method.getName() : method.getName() + ":" + args[0]);
            return null;
        }));
    }
}

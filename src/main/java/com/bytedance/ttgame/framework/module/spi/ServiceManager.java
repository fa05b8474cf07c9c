package com.bytedance.ttgame.framework.module.spi;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 通过ServiceLoader (META-INF/services) 查找服务的实现
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        Iterator<T> services = ServiceLoader.load(type, type.getClassLoader()).iterator();
        return services.hasNext() ? services.next() : null;
    }
}

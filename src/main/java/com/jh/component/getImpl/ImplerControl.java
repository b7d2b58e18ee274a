package com.jh.component.getImpl;

import com.jh.common.app.application.AppSystem;

import java.lang.reflect.Method;

/**
 * Finds a component's implementation of an interface through the registry in the app's settings
 * (<component>.<key>=<class>): the class's static getInstance() when it has one, else a new one.
 */
public class ImplerControl {

    private static final ImplerControl INSTANCE = new ImplerControl();

    public static ImplerControl getInstance() {
        return INSTANCE;
    }

    public Object getImpl(String componentName, String key, Object extra) {
        // For example, component "a" and key "b" read the setting "a.b". extra is not used.
        String className = AppSystem.getInstance().getSetting(componentName + "." + key);
        if (className == null) {
            return null;
        }
        try {
            // trim lets the setting carry spaces around the class name.
            Class<?> cls = Class.forName(className.trim());
            try {
                // getInstance is invoked with no target, so it must be public and static.
                Method getInstance = cls.getMethod("getInstance");
                return getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                // This needs an accessible no-argument constructor. Any reflective failure returns
                // null, as does a missing setting.
                return cls.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

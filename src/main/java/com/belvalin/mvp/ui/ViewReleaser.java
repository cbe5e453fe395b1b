package com.belvalin.mvp.ui;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the view references an activity, fragment or presenter keeps in its fields when it is torn
 * down, so a finished screen's views are not kept alive through it. Only the app's own classes are
 * visited; fields of framework classes, static fields and final fields are left alone.
 */
public final class ViewReleaser {

    private ViewReleaser() {
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    public static void release(Object target) {
        if (target == null) {
            return;
        }
        for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

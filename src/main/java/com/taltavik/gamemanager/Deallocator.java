/*
 * Clears references through reflection, walking declared fields one class at a time. It skips
 * primitives, finals, and fields of the other static kind. For an instance the loop climbs
 * superclasses up to Object; for a Class it looks only at that class, because the step yields
 * null. deallocateObject and deallocateFields are other names for deallocate.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object holds so what they point to can be collected. Every
 * non-final object field of the target's class and its superclasses is set to null, except a
 * field whose value is in avoid. With isStatic the target is a Class and its static fields are
 * cleared instead of an instance's.
 */
public class Deallocator {

    public static void deallocate(Object target, ArrayList<Object> avoid, boolean isStatic) {
        Class<?> type = isStatic ? (Class<?>) target : target.getClass();
        Object owner = isStatic ? null : target;
        for (; type != null && type != Object.class; type = isStatic ? null : type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Example: an instance with String name, int hp and final List items loses only
                // name.
                if (field.getType().isPrimitive() || Modifier.isFinal(modifiers)
                        || Modifier.isStatic(modifiers) != isStatic) {
                    continue;
                }
                try {
                    // Needed to reach private fields. Any reflective failure is printed, and the
                    // next field is still tried.
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    // A null avoid clears every eligible field; a value found in avoid is left in
                    // place.
                    if (value != null && (avoid == null || !avoid.contains(value))) {
                        field.set(owner, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deallocateObject(Object target, ArrayList<Object> avoid, boolean isStatic) {
        deallocate(target, avoid, isStatic);
    }

    public static void deallocateFields(Object target, ArrayList<Object> avoid, boolean isStatic) {
        deallocate(target, avoid, isStatic);
    }
}

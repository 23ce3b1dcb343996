/*
 * All the table fields refer to one table, and all the create, take and return names end in
 * createPool, getObject and returnObject. Instances come only from createPool or returnObject;
 * getObject never builds one. Taking is last in, first out. returnObject files an object by its
 * runtime class, so a subclass instance goes to its own list rather than its parent's.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Fixed-size pools of reusable objects, one list of free instances per class. createPool builds
 * the instances up front through each class's no-argument constructor; getObject takes one out
 * and returns null when none is free (the pool never grows on its own); returnObject puts one
 * back.
 */
public class ObjectPool {
    /** Free instances by class: each value is an ArrayList of instances of that class. */
    public final DictionaryKeyValue<Class, ArrayList> objects = new DictionaryKeyValue<>();
    // Other names callers use for the same table.
    public final DictionaryKeyValue<Class, ArrayList> entries = objects;
    public final DictionaryKeyValue<Class, ArrayList> items = objects;
    public final DictionaryKeyValue<Class, ArrayList> objectLists = objects;
    public final DictionaryKeyValue<Class, ArrayList> poolMap = objects;
    public final DictionaryKeyValue<Class, ArrayList> pooledObjects = objects;
    public final DictionaryKeyValue<Class, ArrayList> poolsByClass = objects;
    public final DictionaryKeyValue<Class, ArrayList> typeLists = objects;

    /**
     * Adds count new instances of type to its free list (a count of 0 only registers the class).
     * Throws a RuntimeException when type cannot be built without arguments.
     */
    public void createPool(Class type, int count) {
        // The list is created even when count is 0 or negative, so the class is registered with an
        // empty list.
        ArrayList list = freeList(type);
        for (int i = 0; i < count; i++) {
            try {
                // Looked up on each pass; setAccessible lets a private no-argument constructor be
                // used. A constructor that throws is wrapped too, since InvocationTargetException
                // is a ReflectiveOperationException.
                java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                list.add(constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create pooled " + type.getName(), e);
            }
        }
    }

    public void populate(Class type, int count) {
        createPool(type, count);
    }

    public void createObjects(Class type, int count) {
        createPool(type, count);
    }

    public void addToPool(Class type, int count) {
        createPool(type, count);
    }

    public void init(Class type, int count) {
        createPool(type, count);
    }

    public void preallocate(Class type, int count) {
        createPool(type, count);
    }

    /**
     * Takes a free instance of type out of the pool, or returns null when none is free.
     */
    public Object getObject(Class type) {
        ArrayList list = objects.get(type);
        if (list == null || list.size() == 0) {
            return null;
        }
        // Taking from the end avoids shifting the rest: with [p,q,r] free, r is returned and [p,q]
        // remain.
        int last = list.size() - 1;
        Object object = list.get(last);
        list.removeAt(last);
        return object;
    }

    public Object obtain(Class type) {
        return getObject(type);
    }

    /**
     * Puts object back on the free list of its class. An object already on the list is not added
     * twice, so it cannot be handed out to two users.
     */
    public void returnObject(Object object) {
        // A class never pooled gets a new list here, so returning any object registers its class.
        ArrayList list = freeList(object.getClass());
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public void release(Object object) {
        returnObject(object);
    }

    public void recycle(Object object) {
        returnObject(object);
    }

    public void freeObject(Object object) {
        returnObject(object);
    }

    /**
     * Empties every free list and forgets all classes. The instances themselves are not
     * disposed; callers dispose them first.
     */
    public void clear() {
        // Each list is emptied before the table is, so a caller still holding a list sees it
        // empty.
        Object[] lists = objects.values();
        for (int i = 0; i < lists.length; i++) {
            ((ArrayList) lists[i]).clear();
        }
        objects.clear();
    }

    public void dispose() {
        clear();
    }

    public void deallocate() {
        clear();
    }

    /**
     * Creates and stores the list on first use. getObject reads the table directly, so looking up
     * an unknown class adds nothing.
     */
    private ArrayList freeList(Class type) {
        ArrayList list = objects.get(type);
        if (list == null) {
            list = new ArrayList();
            objects.put(type, list);
        }
        return list;
    }
}

/*
 * Wraps a java.util.LinkedList with a lock that defers only additions. While the list is locked,
 * add() goes to pending, and unlock() flushes pending onto the list in arrival order. Reads and
 * removals always act on the live list directly.
 */
package com.taltavik.platform;

/**
 * Thin wrapper over java.util.LinkedList. While lock() is in force, add() only queues the
 * element; unlock() appends the queued elements in order. This lets a caller walk getList() and
 * add entities during the walk.
 */
public class LinkedList<T> {
    public java.util.LinkedList<T> list;
    /**
     * Filled only while locked and emptied by every unlock().
     */
    public java.util.ArrayList<T> pending;
    public boolean locked = false;

    public LinkedList() {
        list = new java.util.LinkedList<>();
        pending = new java.util.ArrayList<>();
    }

    public void add(T item) {
        if (locked) {
            pending.add(item);
        } else {
            list.add(item);
        }
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
        // Queued items land behind those already in the list; a second unlock() adds nothing,
        // since pending is then empty.
        list.addAll(pending);
        pending.clear();
    }

    /**
     * The live backing list.
     */
    public java.util.LinkedList<T> getList() {
        return list;
    }

    public java.util.ListIterator<T> listIterator() {
        return list.listIterator();
    }

    public T get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public int count() {
        return size();
    }

    public int indexOf(T item) {
        return list.indexOf(item);
    }

    public boolean contains(T item) {
        return list.contains(item);
    }

    /**
     * Removes by index; remove(T) removes by element.
     */
    public void remove(int index) {
        list.remove(index);
    }

    public void removeIndex(int index) {
        remove(index);
    }

    public void remove(T item) {
        list.remove(item);
    }
}

/*
 * Wraps a java.util.HashSet, forwarding add, remove, size and clear and handing out iteration
 * through a same-package Iterator wrapper; none of these methods uses isIterating.
 */
package com.taltavik.platform;

public class HashSet<T> {
    public java.util.HashSet<T> set;
    public boolean isIterating=false;

    public HashSet(){
        set = new java.util.HashSet<T>();
    }

    public boolean add(T obj){
        return set.add(obj);
    }

    public boolean remove(T obj){
        return set.remove(obj);
    }

    public int size(){
        return set.size();
    }

    public void clear(){
        set.clear();
    }

    public Iterator<T> iterator() {
        return new Iterator<>(set.iterator());
    }
}

/*
 * Wraps a java.util.ArrayList held in the public list field and forwards every operation to it,
 * adding alias names such as count, getCount, insert, removeAt and getIterator. Iteration goes
 * through a platform Iterator built around the inner list's iterator.
 */
package com.taltavik.platform;

public class ArrayList<T> {
    public java.util.ArrayList<T> list ;
    public ArrayList(){
        list = new java.util.ArrayList<>();

    }
    /**
     * The argument is the initial capacity, not a size.
     */
    public ArrayList(int i){
        list = new java.util.ArrayList<>(i);
    }
    public void add(T g) {
        list.add(g );
    }

    /**
     * Removal by index: removeAt, or remove(int). An Integer element is removed with remove(Integer)
     * or removeElement, since a plain int picks the index form.
     */
    public void removeAt(int i) {
        list.remove(i);
    }

    public void remove(int i) { removeAt(i); }

    public void removeElement(T g) { remove(g); }

    public Iterator<T> getIterator() { return iterator(); }

    public int getCount() { return count(); }

    public void clear() {
        list.clear();
    }

    public void remove(T g) {
        list.remove(g);

    }
     /**
      * Copies into a new String array, so every element must be a String or System.arraycopy
      * throws ArrayStoreException; the method's own T shadows the class parameter.
      */
     public <T> T[] toArray() {
        Object[] items = list.toArray();
        String[] arr = new String[items.length];
        System.arraycopy( items, 0, arr, 0, items.length );
        return (T[]) arr;
    }
    @Override
    public String toString(){
        return  list.toString();
    }

    public T get( int index) {
        return list.get(index) ;
    }

    public boolean contains(T gui) {
        return list.contains(gui);
    }

    public int indexOf(T currentGui) {
        return list.indexOf(currentGui);
    }

    public int size() {
        return list.size();
    }

    public ArrayList(ArrayList<T> other) {
        // The new list has its own backing list holding the same element references, so adding to
        // or removing from one does not affect the other.
        list = new java.util.ArrayList<>(other.list);
    }

    public void insert(int i, T ld) {
        list.add(i, ld);
    }

    public int count() {
        return size();
    }

    public Iterator<T> iterator() {
        return new Iterator<>(list.iterator());
    }

    public void addAll(ArrayList<T> listToDispose) {
        // Appends the other list's elements in index order, one get call at a time.
        for (int i =0; i<listToDispose.size();i++){
            list.add(listToDispose.get(i));
        }

    }
}

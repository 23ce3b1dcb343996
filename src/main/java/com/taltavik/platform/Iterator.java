/*
 * Wraps a java.util.Iterator and records each element that next() hands out in last, so remove()
 * can act on it. The constructor picks the source: a raw iterator, an Iterable's own iterator, or
 * a snapshot of a map's keys with the map kept as owner. remove() goes to the owner map when one
 * is set and otherwise to the wrapped iterator, so it needs a preceding next() in both cases.
 */
package com.taltavik.platform;

/**
 * Iterator handed out by the project's lists, sets and dictionaries. It is also Iterable (returning
 * itself), so a for-each loop can walk it once. remove() drops the element last returned by next().
 */
public class Iterator<T> implements java.util.Iterator<T>, Iterable<T> {
    public java.util.Iterator<T> iterator;
    /** Set for a dictionary's key iterator: remove() then deletes the last key from this map. */
    public java.util.Map<T, ?> owner;
    /**
     * Null until the first next(); with owner set, a remove() before any next() passes null to
     * owner.remove.
     */
    public T last;

    public Iterator(java.util.Iterator<T> iterator) {
        this.iterator = iterator;
    }

    /**
     * Walks items live, as its own iterator does; remove() removes from items.
     */
    public Iterator(Iterable<T> items) {
        this(items.iterator());
    }

    /**
     * Walks a copy of the map's keys taken now, so the map may be changed during the walk (a key
     * put meanwhile is not visited). remove() deletes the last returned key from the map.
     */
    public Iterator(java.util.Map<T, ?> map) {
        // The walk runs over this ArrayList copy, not the key set, so owner.remove(last) cannot
        // disturb it.
        this.iterator = new java.util.ArrayList<T>(map.keySet()).iterator();
        this.owner = map;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    /**
     * Throws java.util.NoSuchElementException when nothing is left.
     */
    @Override
    public T next() {
        last = iterator.next();
        return last;
    }

    /**
     * Same as next(): advances and returns the next element.
     */
    public T current() {
        return next();
    }

    /**
     * Same as next(), for key iterators.
     */
    public T key() {
        return next();
    }

    @Override
    public void remove() {
        if (owner != null) {
            owner.remove(last);
        } else {
            iterator.remove();
        }
    }

    @Override
    public java.util.Iterator<T> iterator() {
        // The position is shared, so a second for-each over the same object yields nothing.
        return this;
    }
}

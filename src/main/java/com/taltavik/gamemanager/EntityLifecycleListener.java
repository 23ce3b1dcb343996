/*
 * The created and destroyed defaults pass on to the added and removed ones, which do nothing, so a
 * listener can override whichever pair it likes. Overriding onEntityCreated stops onEntityAdded
 * from being called.
 */
package com.taltavik.gamemanager;

/**
 * Told when an entity it was added to is created and when it is destroyed. Implementers name the
 * two calls either onEntityCreated/onEntityDestroyed or onEntityAdded/onEntityRemoved.
 */
public interface EntityLifecycleListener {

    default void onEntityCreated(Entity entity) {
        onEntityAdded(entity);
    }

    default void onEntityDestroyed(Entity entity) {
        onEntityRemoved(entity);
    }

    default void onEntityAdded(Entity entity) {
    }

    default void onEntityRemoved(Entity entity) {
    }
}

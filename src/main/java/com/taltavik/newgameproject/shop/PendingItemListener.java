/*
 * A callback with three hooks that are all empty by default, so an implementation overrides only
 * the one it needs.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told when an item that waited for more currency has been paid for. ShopManagerV2 keeps one
 * listener at a time and calls onPurchased; the listener answers in whichever hook it implements.
 */
public interface PendingItemListener {

    /**
     * Calls the three hooks in this fixed order.
     */
    default void onPurchased(String itemId) {
        onPendingItem(itemId);
        onItemPurchased(itemId);
        onItemUnlocked(itemId);
    }

    default void onPendingItem(String itemId) {
    }

    default void onItemPurchased(String itemId) {
    }

    default void onItemUnlocked(String itemId) {
    }
}

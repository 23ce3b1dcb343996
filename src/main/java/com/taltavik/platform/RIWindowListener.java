package com.taltavik.platform;

/**
 * Marks the listener of the desktop window (GameGDX). The window backend tells it nothing beyond
 * the ApplicationListener calls, so it declares no methods.
 */
public interface RIWindowListener {
}

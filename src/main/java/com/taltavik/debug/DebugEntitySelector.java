/*
 * A lazily created holder of one name; setSelection stores the string as given, so a null is kept
 * as null.
 */
package com.taltavik.debug;

/**
 * The entity picked in the debug tools, by name; "" for none.
 */
public class DebugEntitySelector {

    public static DebugEntitySelector instance;

    public String selection = "";

    public static DebugEntitySelector getInstance() {
        if (instance == null) {
            instance = new DebugEntitySelector();
        }
        return instance;
    }

    public void setSelection(String name) {
        selection = name;
    }
}

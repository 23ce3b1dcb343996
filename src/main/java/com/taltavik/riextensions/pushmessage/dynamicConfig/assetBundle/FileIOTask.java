/*
 * Holds an on/off switch, a key-value store and a list of pending names, with no behavior beyond
 * turning the switch on and off; it starts enabled.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;

public class FileIOTask
{
    public boolean enabled = true;
    public DictionaryKeyValue values = new DictionaryKeyValue();
    public ArrayList<String> pendingNames = new ArrayList<String>();

    public FileIOTask() {}

    public void disable()
    {
        enabled = false;
    }

    public void enable()
    {
        enabled = true;
    }

}

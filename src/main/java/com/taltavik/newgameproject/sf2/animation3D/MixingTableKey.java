/*
 * Key for an animation id pair: two keys are equal when both ids match, and the hash comes from
 * Utility.pairIndex. The ids must not change while the key is stored in a map.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Utility;

public class MixingTableKey{
    public int fromId;
    public int toId;
    public MixingTableKey(){

    }

    @Override
    public boolean equals(Object obj){
        return (obj instanceof MixingTableKey && ((MixingTableKey) obj).fromId == fromId && ((MixingTableKey) obj).toId == toId);
    }

    @Override
    public int hashCode(){
        return Utility.pairIndex(fromId,toId);
    }

}

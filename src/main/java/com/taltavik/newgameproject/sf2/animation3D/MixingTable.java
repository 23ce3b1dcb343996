/*
 * Maps from/to animation id pairs to mix values. Pairs never set return defaultWeight, which
 * starts at 0, and Model3DSkeleton treats 0 as no crossfade.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.ObjectFloatMap;

public class MixingTable {
    public float defaultWeight=0f;
    public ObjectFloatMap<MixingTableKey> weights;

    public MixingTable() {
        weights=new ObjectFloatMap<>();

    }


    public void setWeight(MixingTableKey key, float weight){
        weights.put(key,weight);
    }
    public float getWeight(MixingTableKey key){
        return weights.get(key,defaultWeight);
    }
}

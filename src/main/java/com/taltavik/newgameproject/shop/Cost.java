/*
 * Keeps one price per currency index in a three-slot array. The array is filled by parsing a
 * comma-separated string or by copying another cost, and it answers free and empty checks per
 * index.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

public class Cost {
    public float[] values = new float[]{-1.0F,-1.0F,-1.0F};

    public Cost(Cost other){
        for(int i=0;i<values.length;i++){
            values[i]=other.values[i];
        }
        // The copy always gets slot 2 set to zero, whatever the source held.
        values[2]=0;
    }

    public boolean isFreeAt(int currencyType){
        // Free means the chosen slot is zero while at least one slot is non-zero. An all-zero cost
        // counts as empty, not free.
        return !isEmpty() && valueAt(currencyType) == 0;
    }

    public float valueAt(int currencyType){
        return  values[currencyType];
    }

    public float getPrice(int currencyType){
        return valueAt(currencyType);
    }

    public boolean isEmpty(){
        return valueAt(1) == 0 && valueAt(0) == 0 && valueAt(2) == 0;
    }

    public Cost(String cost){
        String[] costStats = Utility.splitByRegex(cost,",");

        // The string needs at least three fields, in slot order 0, 1, 2.
        values[1] = Float.parseFloat(costStats[1]);
        values[0] = Float.parseFloat(costStats[0]);
        values[2] = Float.parseFloat(costStats[2]);



        // Promo builds scale every slot by Game factors. If slot 1 is still zero it then takes
        // slot 0, and failing that slot 2.
        if (Game.isPromoBuild) {
            for(int i=0;i<values.length;i++){

                if (i == 1){
                    values[i] *= Game.cooldownSeconds;
                } else if(i == 2){
                    values[i] = values[i] * Game.maxSoundLength * Game.cooldownSeconds;
                } else {
                    values[i] = values[i] * Game.maxScoreLimit * Game.cooldownSeconds;
                }

            }

            if (values[1] == 0) {
                values[1] = values[0];
            }

            if (values[1] == 0) {
                values[1] = values[2];
            }
        }
    }

    public static float scale(float value){
        return value*Game.maxScoreLimit*Game.cooldownSeconds;
    }
}

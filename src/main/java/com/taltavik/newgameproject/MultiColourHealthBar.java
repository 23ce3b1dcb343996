/*
 * Splits a maximum HP into layers of 100 points, each with a palette colour, and maps a current
 * health value to the layer being drained. From that layer it gives the layer's colour, the colour
 * of the layer beneath, how full the layer is, and a count of layers left. Each getter works from
 * the same index, the number of whole 100-point steps lost from maxHealth.
 */
package com.taltavik.newgameproject;

public class MultiColourHealthBar{
    public float maxHealth;
    public HealthFrame[] frames;

    public MultiColourHealthBar(float maxHP){
        maxHealth = maxHP;
        frames = buildFrames(maxHP);
    }

    /**
     * Rows are red, green, blue; a bar with more layers than rows wraps round through the modulo
     * in buildFrames.
     */
    public static int [][] palette = {
            {255 ,0   ,0  },
            {7   ,121 ,234},
            {69  ,219 ,79 },
            {255 ,240 ,10 },
            {1   ,63  ,135},
            {51  ,255 ,204},
            {255 ,127 ,0  },
            {102 ,153 ,255},
            {0   ,153 ,0  },
            {255 ,204 ,0  },
            {113 ,0   ,211},
            {255 ,153 ,255},
            {255 ,153 ,102},
            {51  ,255 ,102},
            {255 ,255 ,51 },
            {255 ,102 ,255},
            {51  ,153 ,255},
            {255 ,153 ,51 },
            {153 ,51  ,255}
    };

    /**
     * One layer of the bar; range is the HP it covers, which is 100 except for a shorter last
     * layer.
     */
    class HealthFrame{
        public int red;
        public int green;
        public int blue;
        public float range;

        public HealthFrame(int r, int g, int b, float rng){
            red = r;
            green = g;
            blue = b;
            range = rng;
        }

        public int getBlue() {
            return blue;
        }

        public int getGreen() {
            return green;
        }

        public float getRange() {
            return range;
        }

        public int getRed() {
            return red;
        }
    }

    public void release(){
        // Getters that reach frames cannot be used after this.
        frames = null;
    }

    public final HealthFrame[] buildFrames(float maxHP) {
        // e.g. maxHP 250 gives 2 full layers plus one for the 50 left over, 3 in all; maxHP 0
        // gives none.
        int numFrames = (int)(maxHP / 100);
        float remainder = maxHP % 100;
        if(remainder > 0){
            numFrames++;
        }
        HealthFrame[] temp = new HealthFrame[numFrames];
        for(int i = 0; i < temp.length; i++){
            // Colours are assigned in reverse, so the last layer uses palette row 0 and, with 3
            // layers, layer 0 uses row 2.
            int index = temp.length -i -1;
            int r = palette[index % palette.length][0];
            int g = palette[index % palette.length][1];
            int b = palette[index % palette.length][2];
            float range = 100;

            // Only the last layer, the final HP to be lost, takes the remainder.
            if(i == temp.length -1 && remainder > 0){
                range = remainder;
            }

            temp[i] = new HealthFrame(r,g,b,range);
        }
        return temp;
    }

    public int getFrameIndex(float _health){
        // e.g. with a maximum of 250, health 180 has lost 70 and is on layer 0, and health 40 has
        // lost 210 and is on layer 2.
        return (int)((maxHealth - _health) / 100);
    }

    public int getRed(float _health){
        if(_health<0) return 0;
        int index = getFrameIndex(_health);
        if(index >= frames.length){
            return 0;
        }
        return frames[index].getRed();
    }

    public int getGreen(float _health){
        if(_health<0) return 0;
        int index = getFrameIndex(_health);
        if(index >= frames.length){
            return 0;
        }
        return frames[index].getGreen();
    }

    public int getBlue(float _health){
        if(_health<0) return 0;
        int index = getFrameIndex(_health);
        if(index >= frames.length){
            return 0;
        }
        return frames[index].getBlue();
    }

    public float getFillFraction(float _health){
        if(_health <0 ) return 0;
        float healthRemoved = maxHealth - _health;
        int index = (int)(healthRemoved / 100);
        if(index >= frames.length){
            return 0f;
        }
        // The fraction left in the current layer: health 180 gives 1 - 70/100 = 0.3, and health 40
        // on the 50-point last layer gives 1 - 10/50 = 0.8.
        return 1 - (healthRemoved % 100) / frames[index].getRange();
    }

    public String getLabel(float _health){
        if(_health <= 0) return "0";
        int index = getFrameIndex(_health);
        // Counts layers left, including the current one: a maximum of 250 and health 40 give 3 -
        // 2, so "1".
        return ""+(frames.length - index);

    }

    public int getAlpha(float _health){
        if(_health <0 ) return 0;
        return 255;
    }

    public int getNextBlue(float _health){
        if(_health <0 ) return 0;
        int index = getFrameIndex(_health);
        // The last layer has no next colour, so 0 is returned.
        if(index >= frames.length -1){
            return 0;
        }
        return frames[index + 1].getBlue();
    }

    public int getNextGreen(float _health){
        if(_health <0 ) return 0;
        int index = getFrameIndex(_health);
        if(index >= frames.length -1){
            return 0;
        }
        return frames[index +1].getGreen();
    }

    public int getNextRed(float _health){
        if(_health <0 ) return 0;
        int index = getFrameIndex(_health);
        if(index >= frames.length -1){
            return 0;
        }
        return frames[index +1].getRed();
    }

    public int getNextAlpha(float _health){
        if(_health <0 ) return 0;
        int index = getFrameIndex(_health);
        // On the last layer the next alpha is 0, so the layer beneath is fully transparent.
        if(index >= frames.length -1){
            return 0;
        }
        return 255;
    }

}

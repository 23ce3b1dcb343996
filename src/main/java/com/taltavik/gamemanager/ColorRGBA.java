/*
 * A colour with four 0 to 255 channels stored as shorts, plus shared constants for common colours.
 */
package com.taltavik.gamemanager;

public class ColorRGBA
{
    /**
     * The constants are shared objects with public mutable fields, so changing a channel on one
     * changes it for every user.
     */
    public static final ColorRGBA white = new ColorRGBA(255,255,255,255);
    public static final ColorRGBA red = new ColorRGBA(255,0,0,255);
    public static final ColorRGBA blue = new ColorRGBA(0,0,255,255);
    public static final ColorRGBA yellow = new ColorRGBA(255,255,0,255);
    public static final ColorRGBA lightGray = new ColorRGBA(211,211,211,255);
    public static final ColorRGBA maroon = new ColorRGBA(128,0,00,255);
    public static final ColorRGBA green = new ColorRGBA(00,255,00,255);
    public static final ColorRGBA black = new ColorRGBA(0,0,0,255);
    public static final ColorRGBA transparent = new ColorRGBA(0,0,0,0);
    public boolean modified = false;
    public short alpha = 255;
    public short blueChannel = 255;
    public short greenChannel = 255;
    public short redChannel = 255;

    /**
     * The empty constructor leaves every channel at 255, which is opaque white.
     */
    public ColorRGBA() {
    }

    @Override
    public String toString(){
        return "Color (" + redChannel +","+ greenChannel +","+ blueChannel +","+alpha+")";
    }

    public ColorRGBA(int r,int g,int b,int t) {
        // Values are cast to short without clamping, so 300 is stored as 300.
        redChannel =(short)r;
        greenChannel=(short)g;
        blueChannel=(short)b;
        alpha=(short)t;



    }
}

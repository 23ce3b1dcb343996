/*
 * Loads the cooldown circle, throw icon and throw frame bitmaps for the throw cooldown HUD element
 * as soon as it is constructed.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.platform.Bitmap;

public class HUDThrowCoolDown {
    public Bitmap coolDownCircle;
    public Bitmap throwIcon;
    public Bitmap throwFrame ;


    public HUDThrowCoolDown(){
        coolDownCircle = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        throwIcon = new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        throwFrame = new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }
}

/*
 * Draws an on-screen directional pad and action buttons, and resets their pressed state. Which
 * bitmaps are drawn depends on the static Controller.state and layout; each control is centred on
 * its Point and shown in a pressed form when its flag is set. reset clears every flag and timer,
 * sends the listener release events for the four directions and JUMP, resets the tap-to-hold
 * converter, then calls onReset. onPress, onRelease and onUpdate have empty bodies here, and
 * nothing in this class sets a pressed flag to true.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

public class DpadController extends Controller {

    /**
     * Each button or direction has a pressed flag and a timer; the reset methods put each timer
     * back to its own negative value.
     */
    public int button1Timer;
    public int button2Timer;
    public boolean isButton1Pressed;
    public boolean isButton2Pressed;

    public int downTimer;
    public int leftTimer;
    public boolean isDownPressed;
    public boolean isLeftPressed;

    public int rightTimer;
    public int upTimer;
    public boolean isRightPressed;
    public boolean isUpPressed;

    public int button3Timer;
    public boolean isButton3Pressed;

    public int button4Timer;
    public boolean isButton4Pressed;

    public int button5Timer;
    public boolean isButton5Pressed;

    /**
     * Centres at which each arrow and button is drawn; every bitmap is placed so its centre sits
     * on its point.
     */
    public Point downPoint;
    public Point leftPoint;
    public Point rightPoint;
    public Point upPoint;
    public Point button1Point;
    public Point button2Point;
    public Point dpadCenter;

    /**
     * One arrow image serves all four directions and is rotated for down, right and left.
     */
    public Bitmap arrowBitmap;
    public Bitmap arrowPressedBitmap;

    public Bitmap dpadBaseBitmap;
    public Bitmap button1Bitmap;
    public Bitmap button1PressedBitmap;
    public Bitmap button2Bitmap;
    public Bitmap button2PressedBitmap;
    public Bitmap button4Bitmap;
    public Bitmap button4PressedBitmap;
    /**
     * Used for button 2 while state is CONTROLLER_BUTTONS.
     */
    public Bitmap altButton2Bitmap;
    public Bitmap altButton2PressedBitmap;
    /**
     * The button 5 and 6 bitmaps and their selected forms are drawn at button1Point under layouts
     * R and SL.
     */
    public Bitmap button5Bitmap;
    public Bitmap selectedButton5Bitmap;

    public Bitmap button6Bitmap;
    public Bitmap selectedButton6Bitmap;

    @Override
    public void onUpdate() {
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        // The draw order puts button 1 on top of button 2, and both over the pad, where they
        // overlap.
        drawDpad(g);
        drawButton2(g);
        drawButton1(g);
    }

    public final void drawButton1(PolygonSpriteBatch g) {

        // In dpad mode with layout B, a region 1.5 times the bitmap size is drawn first, with
        // alpha 150, behind the button. A 40-pixel-wide bitmap gives a 60-pixel region that starts
        // 30 pixels left of centre.
        if ((Controller.state == Controller.CONTROLLER_DPAD) && layout == LAYOUT_B) {
            Bitmap.drawRegion(g, button1Point.x - button1Bitmap.getWidth() / 2 * 1.5f, button1Point.y - button1Bitmap.getHeight() / 2 * 1.5f, button1Bitmap.getWidth() * 1.5f, button1Bitmap.getHeight() * 1.5f, 255, 255, 255, 150);
        }
        // Layouts T and B show the prompt and button 1's own bitmaps. Layouts r, R and SL reuse
        // button1Point for the button 4, 5 and 6 bitmaps. Any other layout draws no button here.
        switch (layout) {
            case LAYOUT_T:
            case LAYOUT_B:
                HUDHelpPrompts.drawPromptD(g, button1Point);
                if (isButton1Pressed) {
                    // Pressed bitmaps are scaled by 1.2 about their own centre, given as half the
                    // width and height, so they grow in place.
                    Bitmap.drawBitmapTransform(g, button1PressedBitmap, button1Point.x - button1PressedBitmap.getWidth() / 2, button1Point.y - button1PressedBitmap.getHeight() / 2, button1PressedBitmap.getWidth() / 2, button1PressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmapAt(g, button1Bitmap, button1Point.x - button1Bitmap.getWidth() / 2, button1Point.y - button1Bitmap.getHeight() / 2);
                }
                break;
            case LAYOUT_r:
                if (isButton1Pressed) {
                    Bitmap.drawBitmapTransform(g, button4PressedBitmap, button1Point.x - button4PressedBitmap.getWidth() / 2, button1Point.y - button4PressedBitmap.getHeight() / 2, button4PressedBitmap.getWidth() / 2, button4PressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmapAt(g, button4Bitmap, button1Point.x - button4Bitmap.getWidth() / 2, button1Point.y - button4Bitmap.getHeight() / 2);
                }
                break;
            case LAYOUT_R:
                if (isButton1Pressed) {
                    Bitmap.drawBitmapTransform(g, selectedButton5Bitmap, button1Point.x - selectedButton5Bitmap.getWidth() / 2, button1Point.y - selectedButton5Bitmap.getHeight() / 2, selectedButton5Bitmap.getWidth() / 2, selectedButton5Bitmap.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmapAt(g, button5Bitmap, button1Point.x - button5Bitmap.getWidth() / 2, button1Point.y - button5Bitmap.getHeight() / 2);
                }
                break;
            case LAYOUT_SL:
                if (isButton1Pressed) {
                    Bitmap.drawBitmapTransform(g, selectedButton6Bitmap, button1Point.x - selectedButton6Bitmap.getWidth() / 2, button1Point.y - selectedButton6Bitmap.getHeight() / 2, selectedButton6Bitmap.getWidth() / 2, selectedButton6Bitmap.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmapAt(g, button6Bitmap, button1Point.x - button6Bitmap.getWidth() / 2, button1Point.y - button6Bitmap.getHeight() / 2);
                }
                break;
            default:
                break;
        }
    }

    public final void drawButton2(PolygonSpriteBatch g) {

        if ((Controller.state == Controller.CONTROLLER_DPAD) && layout == LAYOUT_B) {
            Bitmap.drawRegion(g, button2Point.x - button2Bitmap.getWidth() / 2 * 1.5f, button2Point.y - button2Bitmap.getHeight() / 2 * 1.5f, button2Bitmap.getWidth() * 1.5f, button2Bitmap.getHeight() * 1.5f, 255, 255, 255, 150);
        }
        // Outside buttons mode, the F prompt and the standard bitmaps are drawn; in buttons mode
        // the alternate bitmaps appear with no prompt.
        if (Controller.state != Controller.CONTROLLER_BUTTONS) {
            HUDHelpPrompts.drawPromptF(g, button2Point);
            if (isButton2Pressed) {
                Bitmap.drawBitmapTransform(g, button2PressedBitmap, button2Point.x - button2PressedBitmap.getWidth() / 2, button2Point.y - button2PressedBitmap.getHeight() / 2, button2PressedBitmap.getWidth() / 2, button2PressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
            } else {
                Bitmap.drawBitmapAt(g, button2Bitmap, button2Point.x - button2Bitmap.getWidth() / 2, button2Point.y - button2Bitmap.getHeight() / 2);
            }
        } else {
            if (isButton2Pressed) {
                Bitmap.drawBitmapTransform(g, altButton2PressedBitmap, button2Point.x - altButton2PressedBitmap.getWidth() / 2, button2Point.y - altButton2PressedBitmap.getHeight() / 2, altButton2PressedBitmap.getWidth() / 2, altButton2PressedBitmap.getHeight() / 2, 0, 1.2f, 1.2f);
            } else {
                Bitmap.drawBitmapAt(g, altButton2Bitmap, button2Point.x - altButton2Bitmap.getWidth() / 2, button2Point.y - altButton2Bitmap.getHeight() / 2);
            }
        }
    }

    public final void drawDpad(PolygonSpriteBatch g) {

        HUDHelpPrompts.drawPromptH(g, dpadCenter);

        // Drawn with rotation 0 and scale 1, so only centring applies.
        Bitmap.drawBitmapTransform(g, dpadBaseBitmap, dpadCenter.x - dpadBaseBitmap.getWidth() / 2, dpadCenter.y - dpadBaseBitmap.getHeight() / 2, dpadBaseBitmap.getWidth() / 2, dpadBaseBitmap.getHeight() / 2, 0, 1, 1);

        if (!isUpPressed) {
            Bitmap.drawBitmapAt(g, arrowBitmap, upPoint.x - arrowBitmap.getWidth() / 2, upPoint.y - arrowBitmap.getHeight() / 2);
        } else {
            Bitmap.drawBitmapAt(g, arrowPressedBitmap, upPoint.x - arrowPressedBitmap.getWidth() / 2, upPoint.y - arrowPressedBitmap.getHeight() / 2);
        }
        if (!isDownPressed) {
            // Down, right and left reuse the arrow turned 180, 90 and 270 degrees about its
            // centre; up draws it unturned.
            Bitmap.drawBitmapTransform(g, arrowBitmap, downPoint.x - arrowBitmap.getWidth() / 2, downPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 180, 1, 1);
        } else {
            Bitmap.drawBitmapTransform(g, arrowPressedBitmap, downPoint.x - arrowPressedBitmap.getWidth() / 2, downPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 180, 1, 1);
        }
        if (!isRightPressed) {
            Bitmap.drawBitmapTransform(g, arrowBitmap, rightPoint.x - arrowBitmap.getWidth() / 2, rightPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 90, 1, 1);
        } else {
            Bitmap.drawBitmapTransform(g, arrowPressedBitmap, rightPoint.x - arrowPressedBitmap.getWidth() / 2, rightPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 90, 1, 1);
        }
        if (!isLeftPressed) {
            Bitmap.drawBitmapTransform(g, arrowBitmap, leftPoint.x - arrowBitmap.getWidth() / 2, leftPoint.y - arrowBitmap.getHeight() / 2, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2, 270, 1, 1);
        } else {
            Bitmap.drawBitmapTransform(g, arrowPressedBitmap, leftPoint.x - arrowPressedBitmap.getWidth() / 2, leftPoint.y - arrowPressedBitmap.getHeight() / 2, arrowPressedBitmap.getWidth() / 2, arrowPressedBitmap.getHeight() / 2, 270, 1, 1);
        }
    }

    @Override
    public void deallocate() {
        // rebuildControllers reads listener after deallocate to pass it to the replacement, so the
        // listener goes in the avoid list given to Deallocator.
        ArrayList<Object> avoid = new ArrayList<>();
        avoid.add(listener);
        Deallocator.deallocate(this, avoid, false);

        // Afterwards the pressed flags and timers get the same values that resetJump, resetButton2
        // and resetDirections use.
        isButton1Pressed = false;
        isButton2Pressed = false;
        isUpPressed = false;
        isDownPressed = false;
        isRightPressed = false;
        isLeftPressed = false;

        button1Timer = -199;
        button2Timer = -299;
        upTimer = -399;
        downTimer = -499;
        rightTimer = -599;
        leftTimer = -699;
    }

    /**
     * Buttons 4, 3 and 5 are cleared silently; no listener event is sent for them.
     */
    public final void resetButton4() {
        isButton4Pressed = false;
        button4Timer = -546;
    }

    /**
     * Each direction gets a release event whether or not it was pressed, so a listener holding any
     * direction lets go.
     */
    public final void resetDirections() {
        upTimer = -399;
        downTimer = -499;
        rightTimer = -599;
        leftTimer = -699;
        isLeftPressed = false;
        isRightPressed = false;
        isDownPressed = false;
        isUpPressed = false;
        if (listener != null) {
            listener.onRelease(AG2Action.DOWN);
            listener.onRelease(AG2Action.UP);
            listener.onRelease(AG2Action.RIGHT);
            listener.onRelease(AG2Action.LEFT);
        }
    }

    public final void resetButton5() {
        isButton5Pressed = false;
        button5Timer = -675;
    }

    /**
     * Button 1 is reported to the listener as JUMP.
     */
    public final void resetJump() {
        isButton1Pressed = false;
        button1Timer = -199;
        if (listener != null) {
            listener.onRelease(AG2Action.JUMP);
        }
    }

    public final void resetButton3() {
        isButton3Pressed = false;
        button3Timer = -984;
    }

    /**
     * Button 2 sends no release event directly; instead the tap-to-hold converter, which
     * Controller builds for SHOOT, is reset.
     */
    public final void resetButton2() {
        isButton2Pressed = false;
        button2Timer = -299;
        tapToHoldConverter.reset();
    }

    /**
     * The silent resets run first, then the ones that send releases, and onReset is called once
     * after all of them.
     */
    @Override
    public void reset() {
        resetButton4();
        resetButton3();
        resetButton5();
        resetDirections();
        resetJump();
        resetButton2();
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void onPress(int buttonId) {
    }


    @Override
    public void onRelease(int buttonId) {
    }


}

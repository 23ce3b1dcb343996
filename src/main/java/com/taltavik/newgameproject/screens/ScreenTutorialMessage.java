/*
 * Shows a tutorial popup skeleton and draws a list of message units anchored to one of its bones.
 * setMessages is the entry point: it stores the two message lists and their id, passes the
 * external actions to the player's input handler, and starts the popup animation. update and
 * paintGUI work only while messages is non-null. paintGUI draws alternateMessages in place of
 * messages once GameGDX.userInputReceived is set, and a tap clears everything.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class ScreenTutorialMessage extends Screen
{
    protected ScreenTutorialMessage()
    {
        super(0, null);
    }

    /**
     * The primary message units; null means no popup is shown.
     */
    public ArrayList<TutorialMessage.ITutorialMessageUnit> messages;
    public ArrayList<TutorialMessage.ITutorialMessageUnit> alternateMessages;
    public SpineSkeleton popUpSkeleton;
    /**
     * A bone of popUpSkeleton whose world position is the origin passed to each unit's draw.
     */
    public Bone anchor;
    /**
     * Id of the message now shown. setMessages ignores a call that repeats it, and a dismissal
     * sets it to -1.
     */
    public int messageId;
    /**
     * Where showPopUp places the popup skeleton.
     */
    public float panelX, panelY;

    public final void updateUnits(ArrayList<TutorialMessage.ITutorialMessageUnit> que)
    {
        Iterator<TutorialMessage.ITutorialMessageUnit> it = que.iterator();
        while(it.hasNext())
        {
            TutorialMessage.ITutorialMessageUnit unit = it.next();
            unit.update();
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g)
    {
        // Drawing is gated on messages, as update is, so either message list alone is enough to
        // show the popup.
        if (messages != null)
        {
            SpineSkeleton.drawSkeleton(g,popUpSkeleton.skeleton);
            // The anchor is read after the skeleton is drawn, using the world transform from the
            // last update.
            float x = anchor.getWorldX();
            float y = anchor.getWorldY();
            if (GameGDX.userInputReceived)
            {
                drawUnits(g, x, y, alternateMessages);
            }
            else
            {
                drawUnits(g, x, y, messages);
            }

        }
    }

    @Override
    public void onExternalMessage(int i, int j, String[] array) {

    }

    @Override
    public void onTextInput(String input) {

    }

    @Override
    public void pointerReleased(int pointerID, int x, int y) {
        // The player's tap in play takes the message away, as its switch's "activate 0" does.
        if (messages != null) setMessages(null, null, -1, null);
    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void update() {
        // Only the primary list has its units updated here.
        if (messages != null)
        {
            updateUnits(messages);
            popUpSkeleton.update();
        }
    }

    @Override
    public void keyPressed(int type) {

    }

    public final void showPopUp()
    {
        // Plays "popUp" once, without looping, from panelX and panelY, and updates once so it is
        // posed before the first draw.
        popUpSkeleton.skeleton.setPosition(panelX, panelY);
        popUpSkeleton.setLoopingByName("popUp", false);
        popUpSkeleton.update();
    }

    public final void drawUnits(PolygonSpriteBatch g, float x, float y, ArrayList<TutorialMessage.ITutorialMessageUnit> que)
    {
        // A null list draws nothing, so alternateMessages may be left null.
        if (que == null)
        {
            return;
        }
        Iterator<TutorialMessage.ITutorialMessageUnit> it = que.iterator();
        while(it.hasNext())
        {
            TutorialMessage.ITutorialMessageUnit unit = it.next();
            unit.draw(g,x,y);
        }
    }

    /**
     * Passing null messages hides the popup; pointerReleased does this with id -1.
     */
    public void setMessages(ArrayList<TutorialMessage.ITutorialMessageUnit> messages , ArrayList<TutorialMessage.ITutorialMessageUnit> alternateMessages , int messageId ,AG2Action[] externalActions)
    {

        // A repeated id is a no-op. For example, calling setMessages twice with id 5 starts the
        // popup only once. Any call made during a camera transition is dropped, including a
        // dismissal.
        if (messageId == this.messageId || CameraController.isInTransition())
        {
            return;
        }
        // The actions are handed to the input handler before the lists are stored, and a dismissal
        // passes null here.
        ViewGameplay.playerQuery.getInputHandler().setExternalActions(externalActions);
        this.messages = messages;
        this.alternateMessages = alternateMessages;
        this.messageId = messageId;
        if (this.messages != null)
        {
            showPopUp();
        }
    }

}

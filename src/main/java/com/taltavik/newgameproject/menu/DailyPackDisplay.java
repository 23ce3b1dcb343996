/*
 * Shows one button per available daily pack in a horizontal row, each with a text line drawn over
 * it. The constructor and rebuildButtons read the pack ids from InformationCenter, place a
 * GUIObject for each one at this object's position minus the camera offset, and fill the labels
 * from each pack's reward state. updateMovement refreshes the labels on every tick, and
 * handleClick claims the pack that was hit and then rebuilds. packIds, buttons and labels are
 * parallel arrays of the same length, because renderSelf reads labels by button index.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.DailyPackInformation;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class DailyPackDisplay extends GameObject {

    public String[] labels;
    public GUIObject[] buttons;
    public String[] packIds;
    public GameFont font = GuiViewAssetCacher.font;

    public DailyPackDisplay(EntityMapInfo eMapInfo) {
        super(15555, eMapInfo);
        packIds = InformationCenter.getAvailableDailyPacks();
        labels = new String[packIds.length];
        for (int i = 0; i < packIds.length; i++) {
            DailyPackInformation information = (DailyPackInformation) InformationCenter.getInformation(packIds[i]);
            // A pack whose reward is ready shows its claim details. Any other pack gets a
            // placeholder until the next updateMovement replaces it with the current time.
            if(information.rewardAvailable){
                labels[i] = "Claim: " + InformationCenter.getDailyPackDetails(packIds[i]);
            }else{
                labels[i] = "Time Remaining: ";
            }

        }
        buttons = new GUIObject[packIds.length];
        int nextX = 0;
        for (int i = 0; i < packIds.length; i++) {
            String packId = packIds[i];
            // Screen coordinates are fixed once, when the button is created. Each button starts at
            // the same y, and x moves right by the accumulated nextX.
            GUIObject object = GUIObject.createNamed(10000, packId, (int)(this.position.x - PolygonMap.cameraOffset.x) + nextX, (int) (this.position.y - PolygonMap.cameraOffset.y),
                    new Bitmap[]{GUIData.getBitmap(packIds[i]), GUIData.getBitmap(packIds[i])}, 0.7f, 0.7f);

            // nextX is an int, so the compound assignment truncates the result. For example, a
            // width of 101 adds 126.25 and stores 126.
            nextX+= object.width * 1.25f;
            buttons[i] = object;
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateMovement() {
        if(packIds != null) {
            for (int i = 0; i < packIds.length; i++) {
                DailyPackInformation information = (DailyPackInformation) InformationCenter.getInformation(packIds[i]);
                if(information.rewardAvailable){
                    labels[i] = "Claim: " + InformationCenter.getDailyPackDetails(packIds[i]);
                }else{
                    // Packs that are not claimable show the raw value from getCurrentTime in place
                    // of the placeholder label.
                    labels[i] = "" + InformationCenter.getCurrentTime(packIds[i]);
                }
            }
        }
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Always reported as visible and on screen, so culling never depends on the camera
     * bounds.
     */
    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect worldBounds) {
        return true;
    }

    /**
     * Re-reads the available packs after a claim; the labels array is resized to match the new
     * pack count.
     */
    public final void rebuildButtons() {
        // All three arrays are replaced together so their lengths stay equal. The labels revert to
        // the placeholder until the next updateMovement.
        packIds = InformationCenter.getAvailableDailyPacks();
        buttons = new GUIObject[packIds.length];
        labels = new String[packIds.length];
        int nextX = 0;
        for (int i = 0; i < packIds.length; i++) {
            String packId = packIds[i];
            GUIObject object = GUIObject.createNamed(10000, packId, (int)(this.position.x - PolygonMap.cameraOffset.x) + nextX, (int) (this.position.y - PolygonMap.cameraOffset.y),
                    new Bitmap[]{GUIData.getBitmap(packIds[i]), GUIData.getBitmap(packIds[i])}, 0.7f, 0.7f);

            // Spacing here is 1.5 widths, not 1.25 as in the constructor. A 100-wide button moves
            // the next one by 150.
            nextX+= object.width * 1.5f;
            buttons[i] = object;
        }
        for (int i = 0; i < packIds.length; i++) {
            DailyPackInformation information = (DailyPackInformation) InformationCenter.getInformation(packIds[i]);
            if(information.rewardAvailable){
                labels[i] = "Claim: " + InformationCenter.getDailyPackDetails(packIds[i]);
            }else{
                labels[i] = "Time Remaining: ";
            }

        }
    }

    public void handleClick(int x, int y) {
        // The loop reads buttons again on each pass. After a claim rebuilds the array, the
        // remaining indices refer to the new buttons.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isHit(x,y)) {
                InformationCenter.claimDailyPack(buttons[i].name);
                rebuildButtons();
            }
        }
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int id, float frameNo, String data) {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffSet) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].render(g);
            // The text is centred horizontally on the button's centre x and raised by a fifth of
            // the button height. For example, a 40-wide label on a button at x 200 starts at x
            // 180.
            font.drawText(labels[i], g , buttons[i].getPosX() - (font.measureWidth(labels[i]) / 2), buttons[i].getPosY() + (0.2f * buttons[i].height));


        }

    }

    @Override
    public void renderDebugInfo(PolygonSpriteBatch g1, Point offset) {
        super.renderDebugInfo(g1, offset);
    }

    @Override
    public void handleIntEvent(int intEvent) {

    }

    /**
     * This flag guards against dispose re-entering itself while super.dispose runs.
     */
    public boolean disposing = false;

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        // Once buttons is null, renderSelf and handleClick must not run, because both read
        // buttons.length.
        buttons = null;
        super.dispose();
        disposing = false;
    }

}

/*
 * Offers a plain debug screen for picking a level and starting it, built from text buttons. The
 * constructor lays out the control buttons and a 220-button level grid, then restores the last
 * level and act from Storage. Releasing a pointer updates the selection or acts on a control.
 * START only stores the choice and sets loadRequested; onRender then shows "Loading" for one
 * frame, sets isLoading, and moves to gameplay on the frame after that. MENU, PROLOGUE and
 * MERCENARY switch views at once. updateSubViews disposes the buttons and deallocate reuses it.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView {

    public GUIObject startButton,clearButton,menuButton,storeButton;
    public GUIObject prologueButton,mercenaryButton;
    public GUIObject missionButtons[];
    public GUIObject levelButtons[];

    public boolean isDisposed = false;
    public boolean loadRequested;
    public boolean isLoading;
    public int levelGridX;
    public int levelGridY;

    public ViewLevelSelectDebug() {
        int levelGap = 40;
        // Both grid origins scale with screen width; a 1000-pixel width gives levelGridX 400 and
        // levelGridY 20.
        levelGridX = (int)(GameManager.screenWidth * 0.4f);
        levelGridY = (int)(GameManager.screenWidth * 0.02f);
        Game.isVideoReady = true;
        LevelInfo.selectGameMode(1001);
        GameManager.camera.setZoom(1.0F);
        // Each control button is sized to its label text width plus 10 by the font's line height
        // plus 10.
        startButton = GUIObject.create(screenType, "START", GameManager.screenHeight/2,
                (int)(GameManager.screenWidth * 0.9f), Bitmap.font.getTextWidth("START") + 10, Bitmap.font.getLineHeight() + 10);
        clearButton = GUIObject.create(screenType, "CLEAR", (int)(GameManager.screenHeight*0.3f),
                (int)(GameManager.screenWidth * 0.9f), Bitmap.font.getTextWidth("CLEAR") + 10, Bitmap.font.getLineHeight() + 10);
        menuButton = GUIObject.create(screenType, "MENU", (int)(GameManager.screenHeight*0.1f),
                (int)(GameManager.screenWidth * 0.9f), Bitmap.font.getTextWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        storeButton = GUIObject.create(screenType, "STORE", (int)(GameManager.screenHeight*0.1f),
                (int)(GameManager.screenWidth * 0.8f), Bitmap.font.getTextWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);

        prologueButton = GUIObject.create(screenType, "PROLOGUE", (int)(GameManager.screenHeight*0.3f),
                (int)(GameManager.screenWidth * 0.1f), Bitmap.font.getTextWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        mercenaryButton = GUIObject.create(screenType, "MERCENARY", (int)(GameManager.screenHeight*0.1f),
        (int)(GameManager.screenWidth * 0.1f), Bitmap.font.getTextWidth("MERCENARY") + 10, Bitmap.font.getLineHeight() + 10);
        // The mission array is empty, so its creation loop and hit test do nothing, and
        // selectedAct changes only through Storage or CLEAR.
        missionButtons = new GUIObject[0];
        levelButtons   = new GUIObject[220];

        float wd = Bitmap.font.getTextWidth("4") + 10;
        float ht = Bitmap.font.getLineHeight() + 10;
        for (int i = 0; i < missionButtons.length; i++)
            missionButtons[i] = GUIObject.create(i + 1, "" + (i + 1), -50,
                    (i > 8?levelGridX + 50 : levelGridX), (int)wd, (int)ht);
        // k grows by a truncated 3% of screen width at the start of each row of ten. With a width
        // of 1000, buttons 1 to 10 sit at levelGridY + 30 and buttons 11 to 20 at levelGridY + 60.
        // Column c sits at 50 + c × (wd + 40), the gap being the 40 in levelGap.
        int k = 0;
        for (int i = 0; i < levelButtons.length; i++) {
            // A new row of ten starts here, including the first one
            if(i %10 == 0){
                k += GameManager.screenWidth * 0.03f;
            }
            levelButtons[i] = GUIObject.create(i + 1, "" + (i + 1),
                    (int) (50 + ((wd + levelGap) * (i % 10))), levelGridY + k, (int) wd, (int) ht);
        }
        // Both values default to "1" when nothing is saved; START writes them back. A non-numeric
        // stored value would make parseInt throw here.
        selectedLevel = Integer.parseInt(Storage.getString("lastLoadedM", "1"));
        selectedAct = Integer.parseInt(Storage.getString("lastLoadedA", "1"));
        // Any failure while loading is printed and swallowed, so the view is still built.
        try {
            PlayerProfile.loadData("rankRewardsPending");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int selectedLevel;
    public int selectedAct;

    /**
     * Disposes every control button, and the guard flag stops re-entry while this runs. The level
     * and mission arrays are only dropped, not disposed. The touch and render handlers read all
     * these fields, so they must not run after this.
     */
    @Override
    public void updateSubViews() {
        if (isDisposed) return;
        isDisposed = true;
        missionButtons = null;
        levelButtons = null;
        if (startButton != null) startButton.disposeFields();
        startButton = null;
        if (clearButton != null) clearButton.disposeFields();
        clearButton = null;
        if (menuButton != null) menuButton.disposeFields();
        menuButton = null;
        if (storeButton != null) storeButton.disposeFields();
        storeButton = null;

        if (mercenaryButton != null) mercenaryButton.disposeFields();
        mercenaryButton = null;

        if (prologueButton != null) prologueButton.disposeFields();
        prologueButton = null;

        isDisposed = false;
    }

    @Override
    public void onShow() {
        if (loadRequested) {
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        // A later hit overwrites an earlier one, so the last matching button wins.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].isHit(x, y))
                selectedLevel = levelButtons[i].getId();
        }
        for (int i = 0; i < missionButtons.length; i++) {
            if (missionButtons[i].isHit(x, y))
                selectedAct   = missionButtons[i].getId();
        }
        // CLEAR is checked after the grid, so it zeroes both values even if a grid button was hit
        // too.
        if (clearButton.isHit(x, y)) {
            selectedAct = 0;
            selectedLevel = 0;
        }
        if (startButton.isHit(x, y)) {
            LevelInfo.selectGameMode(1001);
            // With act 1 and level 12 this selects area "1" and mission "12". The actual view
            // switch waits for onRender.
            LevelInfo.selectLevelByAreaMission(selectedAct + "", selectedLevel + "");
            Storage.putString("lastLoadedM", selectedLevel + "");
            Storage.putString("lastLoadedA", selectedAct + "");
            MusicManager.releaseMusic();
            loadRequested = true;
        }
        // MENU returns at once, so the prologue and mercenary checks are skipped.
        if (menuButton.isHit(x, y)) {
            Game.isVideoReady = false;
            Game.transitionToView(508);
            return;
        }

        // PROLOGUE is checked before MERCENARY, and both switch views without the loading
        // handshake.
        if (prologueButton.isHit(x, y)) {
            LevelInfo.selectLevelById(Level.prologueLevel);
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        }else if(mercenaryButton.isHit(x, y)){
            LevelInfo.selectGameMode(1004);
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        }
    }

    @Override
    public void onKeyUp(int KEY, int keyState) {
        // Simulates a tap one pixel past the start button's position, which drawRegion's use
        // treats as its center, so the tap lands inside START; the grid and CLEAR checks also run
        // at that point.
        if (KEY == MenuLootCrateButtonManager.CONFIRM_KEY)
            onPointerReleased(1, (int)startButton.getPosX()+1, (int)startButton.getPosY()+1);
    }

    @Override
    public void deallocate() {
        // Reuses the button disposal before releasing static state.
        updateSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        Bitmap.clearScreen();
        // On the frame after "Loading" is drawn, this flag triggers the switch to gameplay.
        if (isLoading) {
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
            return;
        }
        if (loadRequested) {
            Bitmap.drawText(g, "Loading", GameManager.screenHeight * 0.9f, GameManager.screenWidth*0.5f);
            isLoading = true;
            return;
        }

        for (int i = 0; i < levelButtons.length; i++) {
            // selectedLevel is a 1-based id, so level 12 highlights index 11, and 0 after CLEAR
            // highlights nothing. The green box is centered on the button's position.
            if (i == selectedLevel - 1)
                Bitmap.drawRegion(g, levelButtons[i].getPosX() -
                        levelButtons[i].width / 2,
                        levelButtons[i].getPosY() -
                                levelButtons[i].height / 2,
                        levelButtons[i].width, levelButtons[i].height,
                        0, 255, 0, 255
                );

            levelButtons[i].render(g);
        }
        startButton.render(g);
        clearButton.render(g);
        menuButton .render(g);
        storeButton .render(g);
        prologueButton .render(g);
        mercenaryButton .render(g);
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchMoved(int x, int y) {
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onTextInput(String val) {
    }

    @Override
    public void onTextEvent(final String event) {
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
    }



    @Override
    public void onCommand(int commandID, int subType, String[] data) {
    }

    @Override
    public void onRender3D(ModelBatch ge) {
    }
    @Override
    public void onTextMessage(int channelID, String msg) {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
    }
}

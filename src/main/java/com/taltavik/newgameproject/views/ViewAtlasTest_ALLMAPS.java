/*
 * Builds texture atlases offline while being constructed, not from any render or input callback.
 * For each level of game mode 1 it gathers every PNG under that level's gameData folder, packs
 * them into the default atlas, and writes the atlas under a name built from area and mission.
 * loadAtlas owns the order: a fresh texture array, loading, two atlas-add passes, then writing and
 * disposing. textures is rebuilt per level, while texturePaths is never cleared and keeps growing
 * across levels. The GameView callbacks are empty or forward to super.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ViewAtlasTest_ALLMAPS extends GameView {
    /**
     * Replaced by a new Array at the start of each loadAtlas and set to null by updateSubViews.
     */
    public Array<Pixmap> textures;
    /**
     * Guard so a nested updateSubViews call during teardown does nothing.
     */
    public boolean deallocating = false;
    /**
     * Maps each loaded Pixmap to the path it was read from; addTexturesToAtlas uses that path as
     * the atlas entry name.
     */
    public DictionaryKeyValue<Pixmap, String> texturePaths = new DictionaryKeyValue();

    // Builds and writes one atlas per level, then exits.
    public ViewAtlasTest_ALLMAPS() {
        Bitmap.initialize();
        LevelInfo.startGameMode(1);
        Level currentLevel = LevelInfo.getFirstLevel();
        // The do-while handles the first level before any null check, so getFirstLevel must return
        // a level; it stops once getNextLevel returns null.
        do {
            // The folder is the level folder with "/gameData" appended.
            loadAtlas(LevelInfo.getLevelFolder(currentLevel) + "/gameData", currentLevel.getArea() + currentLevel.getMission());
            currentLevel = LevelInfo.getNextLevel();
        } while (currentLevel != null);
        PlatformService.clearGameData();
    }

    @Override
    public void setPendingScreen(int i) {
        super.setPendingScreen(i);
    }

    @Override
    public void onTextEvent(String str) {
        super.onTextEvent(str);
    }

    @Override
    public void onTextMessage(int i, String str) {
    }

    @Override
    public int getForwardState() {
        return super.getForwardState();
    }

    @Override
    public void onKeyPressed(int i, int i2) {
    }

    @Override
    public void onPointerDragged(int i, int i2, int i3) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onKeyUp(int i, int i2) {
    }

    @Override
    public void onPointerPressed(int i, int i2, int i3) {
    }

    @Override
    public void onRender(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics) {
    }

    @Override
    public void onRenderAlpha(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics, float f) {
    }

    @Override
    public void onRender3D(ModelBatch shapes) {
    }

    @Override
    public void onPointerReleased(int i, int i2, int i3) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTouchMoved(int i, int i2) {
    }

    @Override
    public void onTextInput(String str) {
        super.onTextInput(str);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void resetPendingScreen() {
        super.resetPendingScreen();
    }

    @Override
    public void updateSubViews() {
        if (!this.deallocating) {
            this.deallocating = true;
            this.textures = null;
            this.deallocating = false;
        }
    }

    // Recursively collects every .png below the folder.
    public final void loadTextures(String folder) {
        String[] list = LoadResources.listFiles(folder);
        Debug.print("load: " + folder);
        // A null listing means the folder is missing; the level then contributes no textures but
        // still gets an atlas written.
        if (list == null) {
            Debug.print("DOES NOT EXIST: " + folder);
            return;
        }
        for (int i = 0; i < list.length; i++) {
            String path = folder + "/" + list[i];
            // The suffix match is case-sensitive, so a file ending in ".PNG" is skipped unless it
            // is a directory.
            if (path.endsWith(".png")) {
                // The PNG is read through an internal file handle, while the directory test below
                // uses a local handle.
                Pixmap texture = new Pixmap(Gdx.files.internal(path));
                this.textures.add(texture);
                this.texturePaths.put(texture, path);
            } else if (Gdx.files.local(path).isDirectory()) {
                // Recursion depth follows folder nesting; each nested path is built by appending
                // "/" and the entry name.
                loadTextures(path);
            }
        }
    }

    @Override
    public void deallocate() {
        updateSubViews();
        DeallocateStatic.deallocate();
    }

    /**
     * Runs after renderTextures and adds each Pixmap again individually, under its recorded path.
     */
    public final void addTexturesToAtlas() {
        for (Pixmap texture : this.textures) {
            Bitmap.addToDefaultAtlas(this.texturePaths.get(texture), texture);
        }
    }

    public final void renderTextures() {
        // Passes the whole array to the atlas in one call, before the per-texture pass.
        Bitmap.addAllToDefaultAtlas(this.textures);
    }

    public final void loadAtlas(String folder, String outputFilename) {
        // A fresh array per level keeps the previous level's pixmaps out of this atlas.
        this.textures = new Array<>();
        Bitmap.reloadAtlases();
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        long startTime = PlatformService.getTimeMillis();
        loadTextures(folder);
        renderTextures();
        addTexturesToAtlas();
        Debug.print("time: " + (PlatformService.getTimeMillis() - startTime));
        // Packing goes back to NONE before loadDefaultAtlas writes the result under
        // outputFilename.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.loadDefaultAtlas(outputFilename);
        // Disposing and then clearing leaves no atlas behind for the next level's build.
        Bitmap.disposeAtlases();
        Bitmap.clearAtlases();
    }
}

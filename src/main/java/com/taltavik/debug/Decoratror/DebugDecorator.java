/*
 * A debug view that owns the registered decorator modules and supplies the static routines they
 * call to turn an asset path plus settings into a placed map entity. spawnDecoration checks the
 * debug and editor state, classifies the path as an image (a .png path) or an animation (a folder
 * holding .json or .skel), and hands off to spawnImage or spawnAnimation. Both build a property
 * dictionary, register the loaded texture or skeleton with PolygonMap, create the entity, insert
 * it into the grid and its cells, and record an EntityUpdatedData entry for the editor. The
 * lifecycle callbacks load decorations on start, clear the module instances on stop, and forward
 * key-down events to every module.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;

import javax.swing.JOptionPane;

public class DebugDecorator extends DebugView {
    // SINGLETON PATTERN
    public static DebugDecorator instance;
    public float selectionLeft;
    public float selectionRight;
    public float selectionTop;
    public float selectionBottom;
    /**
     * Maps a module name to its decorator module; initDecorators rebuilds it and onStop sets it to
     * null.
     */
    public DictionaryKeyValue<String, DecoratorModules> decoratorModules;

    public DebugDecorator() {
        initDecorators();
    }

    /**
     * Lazily creates the single instance on first call; the constructor immediately builds the
     * module map.
     */
    public static DebugDecorator getInstance() {
        if (instance == null) {
            instance = new DebugDecorator();
        }
        return instance;
    }

    public static Entity spawnAnimation(String dir, DecoratorSettings decoratorSettings) {
        // The last path segment is trimmed to get the folder, and that folder's own name becomes
        // the texture key; for example "a/b/c" gives folder "a/b" and texture name "b".
        dir = dir.substring(0, dir.lastIndexOf("/"));
        String textureName = dir.substring(dir.lastIndexOf("/") + 1);
        String skeletonName = null;
        String refName = null;
        // A folder that cannot be listed yields an empty array, so the loop is skipped; the
        // listing order decides which .json or .skel becomes the skeleton file and which file
        // supplies refName.
        for (File file : new File(dir).listFiles() == null ? new File[0] : new File(dir).listFiles()) {
            if (file.getAbsolutePath().endsWith(".json")) {
                skeletonName = file.getAbsolutePath();
            }else if (file.getAbsolutePath().endsWith(".skel")) {
                skeletonName = file.getAbsolutePath();
            }
            // Backslashes are turned into slashes so the forward-slash folder prefix can be
            // stripped before testing for "skeleton". refName ends up as the last file whose
            // relative name lacks that word.
            if (!file.getAbsolutePath().replace("\\", "/").replace(dir, "").contains("skeleton")) {
                refName = file.getName();
            }
        }
        SkeletonResources skeletonResources = null;
        if (skeletonName != null) {
            try {
                // The flag tells SkeletonResources whether the file is JSON (true) or a binary
                // .skel (false); the settings scale is passed here, and a load failure shows a
                // dialog and returns null.
                skeletonResources = new SkeletonResources(dir, decoratorSettings.scale, skeletonName.endsWith(".json") ? true : false);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        }

        String animToSet = null;
        float height = 0;
        if (skeletonResources != null) {
            // Half the skeleton height feeds the attachFromBottom shift below; the first animation
            // in the skeleton data is the one assigned through the attributes property.
            height = skeletonResources.skeletonData.getHeight() / 2.0F;
            animToSet = skeletonResources.skeletonData.getAnimations().get(0).getName();

        }

        // The offset is a fraction of the skeleton width added in screen units before conversion
        // to world; for example position.x 400, width 200 and offsetX 0.5 give screen x 500.
        float positionX = Utility.screenToWorldX(decoratorSettings.position.x + (skeletonResources.skeletonData.getWidth() * decoratorSettings.offsetX));
        // With attachFromBottom, y also drops by half the height times the scale; for example
        // position.y 300, height 100, scale 0.8 and offsetY 0 give 300 - 50 * 0.8 = 260 before
        // conversion.
        float positionY = Utility.screenToWorldY(decoratorSettings.attachFromBottom ? (decoratorSettings.position.y - (height  * decoratorSettings.scale) + (skeletonResources.skeletonData.getHeight() * decoratorSettings.offsetY)) : decoratorSettings.position.y + (skeletonResources.skeletonData.getHeight() * decoratorSettings.offsetY));
        float positionZ = decoratorSettings.position.z;

        DictionaryKeyValue<String, String> props = new DictionaryKeyValue<>();
        props.put("type", "decorationAnimation");
        // A counter is appended until the name is free in entitiesByName, giving ref, ref1, ref2
        // and so on, so names stay unique for spawnAll's map and removeEntities' name matching.
        int suffix = 0;
        String name = refName;
        while (PolygonMap.entitiesByName.get(name) != null) {
            name = refName + ++suffix;
        }
        props.put("name", name);
        props.put("position", "(" + positionX + "," + positionY + "," + positionZ + ")");
        props.put("rotation", "(0,0,0)");
        // The scale property stays at 1 here because the settings scale was already passed to
        // SkeletonResources.
        props.put("scale", "(" + 1 + "," + 1 + "," + 1 + ")");
        props.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        props.put("texture", textureName);
        props.put("attributes", "animToSet=" + animToSet);
        Entity spawnedEntity = null;
        props.prepare();
        // The skeleton is registered under the same key as the texture property before the entity
        // is created.
        PolygonMap.getInstance().skeletonResources.put(textureName, skeletonResources);
        spawnedEntity = PolygonMap.getInstance().createDecorationAnimation(props);
        spawnedEntity.handleCinematicStop();


        PolygonMap.getInstance().grid.addEntity(spawnedEntity);
        // The tint is stored in colorTint and the rotation in positionZ, and the code
        // elsewhere reads these fields back for that purpose.
        spawnedEntity.colorTint = decoratorSettings.tint;
        spawnedEntity.positionZ = decoratorSettings.rotation;

        // The entity is also appended to each grid cell listed in gridCellIds. A failure on one
        // cell is printed and the remaining cells are still tried.
        for (int i = 0; i < spawnedEntity.gridCellIds.length; i++) {
            try {
                PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities = Utility.extendEntityArray(PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities, 1);
                PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities[PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities.length - 1] = spawnedEntity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EntityUpdatedData updatedData = new EntityUpdatedData(spawnedEntity);
        // The suffix carries the type, texture, animation, reference file name and hash code;
        // originalProps holds the source folder path rather than property text.
        updatedData.customSuffix = ",type=decorationAnimation," +
                "texture=" + textureName + "," +
                "animToSet=" + animToSet + "," +
                "ref=" + refName + "," +
                "hashCode=" + spawnedEntity.hashCode();
        updatedData.originalProps = dir;
        // The record is keyed by the entity object itself in the editor's shared map.
        DebugEntityEditor.updatedData.put(spawnedEntity, updatedData);


        return spawnedEntity;
    }

    public static Entity spawnImage(String dir, DecoratorSettings decoratorSettings) {
        // The bitmap is loaded once; its size drives the offsets below, and the same object is
        // registered as the texture.
        Bitmap bitmap = new Bitmap(dir);
        float positionX = Utility.screenToWorldX(decoratorSettings.position.x + (bitmap.getWidth() * decoratorSettings.offsetX));
        // Uses the same rule as animations but with the bitmap height; for example height 64,
        // scale 0.5, offsetY 0 and attachFromBottom give position.y - 16 before conversion.
        float positionY = Utility.screenToWorldY(decoratorSettings.attachFromBottom ? (decoratorSettings.position.y - (bitmap.getHeight() / 2.0F * decoratorSettings.scale) + (bitmap.getHeight() * decoratorSettings.offsetY)) : decoratorSettings.position.y + (bitmap.getHeight() * decoratorSettings.offsetY));
        float positionZ = decoratorSettings.position.z;

        DictionaryKeyValue<String, String> props = new DictionaryKeyValue<>();
        props.put("type", "decorationImage");
        int suffix = 0;
        // The candidate name starts as the full path, so a duplicate becomes path1, path2 and so
        // on.
        String name = dir;
        while (PolygonMap.entitiesByName.get(name) != null) {
            name = dir + ++suffix;
        }
        props.put("name", name);
        props.put("position", "(" + positionX + "," + positionY + "," + positionZ + ")");
        props.put("rotation", "(0,0,0)");
        // Unlike animations, the settings scale goes into the scale property, on all three axes.
        props.put("scale", "(" + decoratorSettings.scale + "," + decoratorSettings.scale + "," + decoratorSettings.scale + ")");
        String textureName = dir.substring(dir.lastIndexOf("/") + 1);
        props.put("texture", textureName);
        props.put("attributes", "");
        props.prepare();
        PolygonMap.getInstance().bitmaps.put(textureName, bitmap);
        Entity spawnedEntity = PolygonMap.getInstance().createDecorationImage(props);
        spawnedEntity.handleCinematicStop();


        PolygonMap.getInstance().grid.addEntity(spawnedEntity);
        // As with animations, the rotation is written to positionZ, here right after the grid
        // registration.
        spawnedEntity.positionZ = decoratorSettings.rotation;

        for (int i = 0; i < spawnedEntity.gridCellIds.length; i++) {
            try {
                PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities = Utility.extendEntityArray(PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities, 1);
                PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities[PolygonMap.getInstance().grid.cells[spawnedEntity.gridCellIds[i]].entities.length - 1] = spawnedEntity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        spawnedEntity.colorTint = decoratorSettings.tint;
        EntityUpdatedData updatedData = new EntityUpdatedData(spawnedEntity);
        updatedData.customSuffix = ",type=decorationImage," +
                "texture=" + textureName + "," +
                "hashCode=" + spawnedEntity.hashCode();
        updatedData.originalProps = dir;
        // Stores the edit record the same way as spawnAnimation, with the source path in
        // originalProps.
        DebugEntityEditor.updatedData.put(spawnedEntity, updatedData);


        return spawnedEntity;
    }

    public static Entity spawnDecoration(String folder, DecoratorSettings decoratorSettings) {
        // Returns null unless debug mode is on, a map exists and the entity editor is active;
        // spawnAll then records nothing for that point.
        if (!Debug.debugMode || PolygonMap.getInstance() == null) return null;

        if(!DebugEntityEditor.editorActive){
            return null;
        }
        // Normalising to slashes lets lastIndexOf("/") find the parent folder on Windows-style
        // paths.
        folder = folder.replace("\\", "/");
        String decorationFolderPath = folder.substring(0, folder.lastIndexOf("/"));
        String decorationType = "default";
        // A .png path is an image. Otherwise the parent folder is scanned, and whichever comes
        // first in the listing decides: a .json or .skel file means an animation, an .xml file
        // means VFX.
        if (folder.endsWith(".png")) {
            decorationType = "decorationImage";
        } else {
            for (File file : new File(decorationFolderPath).listFiles() == null ? new File[0] : new File(decorationFolderPath).listFiles()) {
                if (file.getAbsolutePath().endsWith(".json")||file.getAbsolutePath().endsWith(".skel")) {
                    decorationType = "decorationAnimation";
                    break;
                }
                if (file.getAbsolutePath().endsWith(".xml")) {
                    decorationType = "decorationVFX";
                    break;
                }
            }
        }
        Entity spawnedEntity = null;
        // Only images and animations are spawned; "decorationVFX" and "default" match no case and
        // return null.
        switch (decorationType) {
            case "decorationImage":
                spawnedEntity = spawnImage(folder, decoratorSettings);
                break;
            case "decorationAnimation":
                spawnedEntity = spawnAnimation(folder, decoratorSettings);
                break;
        }
        return spawnedEntity;
    }

    public final void initDecorators() {
        decoratorModules = new DictionaryKeyValue<>();
        // Only one module is registered, and every start, stop and key-down call below is fanned
        // out over this map.
        decoratorModules.put("Vertical Decorator", VerticalDecorator.getInstance());
    }

    @Override
    public void onStart(String levelName) {
        // The module map is rebuilt on each level start, then each module loads its decoration
        // groups from subfolders of a fixed base folder.
        this.initDecorators();
        String s = "C:/Users/devuser/Desktop/automated";
        for (Object c : decoratorModules.keys()) {
            decoratorModules.get((String) c).loadDecorations(s);
        }
    }

    @Override
    public void onStop(String levelName) {
        for (Object c : decoratorModules.keys()) {
            // Each module clears its instance before the map itself is dropped.
            decoratorModules.get((String) c).clearInstance();
        }
        decoratorModules = null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int event, int value) {
        // Every key-down code reaches every module's onEvent; the second value is not passed on.
        for (Object c : decoratorModules.keys()) {
            decoratorModules.get((String) c).onEvent(event);
        }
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
    public void onPointerReleased(int i, int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int i) {

    }

    @Override
    public void onCommand(int entityCommandId, int valueIndex, String[] value) {

    }

    /** The editor's last box selection (corners in either order); the decorators keep only points inside it. */
    public void setSelectionBox(float left, float right, float top, float bottom) {
        this.selectionLeft = left;
        this.selectionRight = right;
        this.selectionTop = top;
        this.selectionBottom = bottom;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onRender(PolygonSpriteBatch g) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {

    }

    @Override
    public void onTextMessage(int msgType, String message) {

    }

    @Override
    public void onReset() {

    }


    @Override
    public void onRender3D(ModelBatch e) {

    }

    @Override
    public void onDestroy() {

    }
}

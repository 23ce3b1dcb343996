/*
 * Keeps the game camera as one set of static state. Level data first builds camera nodes and
 * camera rects, which are linked by name, and loadMapAndSnap then picks a starting node and
 * activates it. Each frame updateCamera does four things: it copies the map's camera position into
 * its origin, applies debug zoom, lets updateActiveNode or updateActiveNodeAlways pass control
 * between the nodes that contain the target entity, and turns the current view rectangle into a
 * map camera position and a zoom. If loading finds no usable node, the camera stays inactive and
 * follows the target entity directly. releaseResources and deallocate tear this state down in two
 * different ways.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CameraController {
    /**
     * Toggled by handleDebugKey; while it is false, updateScale forces isFreeCamera off on every
     * update.
     */
    public static boolean debugEnabled = false;
    /**
     * Name lookup used by assignCameraRect and assignExitNode; the create methods fill it and
     * reloadMap drops it.
     */
    public static DictionaryKeyValue<String, CamNode> nodesByName;
    /**
     * Two divided by the zoom and truncated, so debug outlines stay about 2 screen pixels wide:
     * zoom 0.5 gives 4, zoom 2 gives 1, and any zoom above 2 gives 0.
     */
    public static float borderWidth;
    /**
     * Recomputed on every unsuspended update; true only when useEntityTarget is off and the
     * target's typeId equals Player.ID or 1010.
     */
    public static boolean isSpecialEntity;
    public static PolygonMap currentMap;
    /**
     * Picks updateActiveNodeAlways over updateActiveNode, and makes LevelSelectNode aim its target
     * point at the centre of its rectangle.
     */
    public static boolean useEntityTarget;
    public static boolean isInitialized;
    public static NodeConfiguration selectConfig;
    /**
     * Last key from handleDebugKey that is not a toggle, or -1 for none; it stays set until
     * clearDebugKey gets the same code, so updateScale keeps applying it every frame.
     */
    public static int debugKey = -1;
    /**
     * The area the camera shows, in map coordinates; updateCamera derives the camera position and
     * zoom from it.
     */
    public static Rect viewRect;
    public static Rect lastViewRect;
    public static NodeConfiguration scaleConfig;
    public static CamNode currentNode;
    public static Entity targetEntity;
    public static ArrayList<CamNode> nodes;
    public static boolean isFreeCamera = false;
    public static DictionaryKeyValue<String, CameraRect> cameraRects;
    /**
     * Set to true only at the end of a loadMapAndSnap that did not throw.
     */
    public static boolean isActive;
    public static boolean suspended;
    /**
     * Snapshot of viewRect taken when tracking is turned on; applyScaleToRect scales other rects
     * against its width.
     */
    public static Rect defaultViewRect;
    public static boolean tracking;
    public static ArrayList<CameraEventListerner> listeners;

    /**
     * Unlike deallocate, this calls release, dispose, deallocate or disposeFields on each held
     * object before dropping it. Nodes are reached through both nodesByName and nodes, and
     * currentNode may be one of them too, so release can run more than once on the same node.
     */
    public static void releaseResources() {
        Iterator<String> keys;
        if (nodesByName != null) {
            keys = nodesByName.keys();
            while (keys.hasNext()) {
                CamNode namedNode = nodesByName.get(keys.next());
                if (namedNode != null) {
                    namedNode.release();
                }
            }
            nodesByName.clear();
        }
        nodesByName = null;

        if (currentMap != null) {
            currentMap.disposeResources();
        }
        currentMap = null;

        if (selectConfig != null) {
            selectConfig.dispose();
        }
        selectConfig = null;

        if (scaleConfig != null) {
            scaleConfig.dispose();
        }
        scaleConfig = null;

        if (currentNode != null) {
            currentNode.release();
        }
        currentNode = null;

        if (viewRect != null) {
            viewRect.deallocate();
        }
        viewRect = null;

        if (lastViewRect != null) {
            lastViewRect.deallocate();
        }
        lastViewRect = null;

        if (targetEntity != null) {
            targetEntity.disposeFields();
        }
        targetEntity = null;

        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) != null) {
                    nodes.get(i).release();
                }
            }
            nodes.clear();
        }
        nodes = null;

        cameraRects = null;
    }


    /**
     * Turning tracking on copies the current view into defaultViewRect. Turning it off leaves that
     * earlier snapshot in place.
     */
    public static void setTracking(boolean val) {
        tracking = val;
        if (val) {
            copyViewRectTo(defaultViewRect);
        }
    }

    /**
     * While the target stays inside the current node, only onStay runs. Otherwise the current node
     * exits if it asked to, and every node containing the target gets onEnter with the old current
     * node. This method never assigns currentNode itself. Whenever nodes exists, currentNode and
     * targetEntity must be non-null.
     */
    public static void updateActiveNode() {
        if (nodes == null)
            return;//don't update if there is no node

        //check if we are still active inside the parent node

        if (currentNode.isInside(viewRect, targetEntity.position)) {// still in current node

            currentNode.onStay();
        } else {
            if (currentNode.exitRequested)
                currentNode.onExit();
            //find a new parent
            for (int i = 0; i < nodes.size(); i++) {
                CamNode node = nodes.get(i);
                if (node.isInside(viewRect, targetEntity.position))//got new parent node
                {
                    node.onEnter(currentNode);
                }
            }
        }
    }

    /**
     * Unlike updateActiveNode, the exit check and the search run every call, even while the target
     * is still inside. A node containing the target therefore gets onEnter every frame, and the
     * current node can get onStay and onEnter in the same call.
     */
    public static void updateActiveNodeAlways() {
        if (nodes == null)
            return;//don't update if there is no node

        //check if we are still active inside the parent node

        if (currentNode.isInside(viewRect, targetEntity.position)) {// still in current node

            currentNode.onStay();
        }

        if (currentNode.exitRequested)
            currentNode.onExit();

        //find a new parent
        for (int i = 0; i < nodes.size(); i++) {
            CamNode node = nodes.get(i);
            if (node.isInside(viewRect, targetEntity.position))//got new parent node
            {
                node.onEnter(currentNode);
            }
        }

    }

    /**
     * Drops references without releasing the nodes, the map or the configs, but it does destroy
     * the target entity. viewRect and lastViewRect are kept.
     */
    public static void deallocate() {

        if (listeners != null) {
            listeners.clear();
        }

        listeners = null;

        if (nodesByName != null) {
            nodesByName.clear();
        }
        nodesByName = null;
        currentMap = null;

        selectConfig = null;
        scaleConfig = null;

        currentNode = null;

        if (targetEntity != null) {
            targetEntity.destroy();
        }
        targetEntity = null;

        nodes = null;

        cameraRects = null;

    }

    public static float getCenterX() {
        // Midpoint of the view: left 100 and right 500 give 300.
        return (viewRect.left + viewRect.right) / 2.0f;
    }

    public static float getCenterY() {
        return (viewRect.top + viewRect.bottom) / 2.0f;
    }

    public static float getBottom() {
        return viewRect.bottom;
    }

    public static float getViewHeight() {
        return viewRect.getHeight();
    }

    public static float getLeftEdge() {
        return getLeft();
    }

    public static float getRightEdge() {
        return getLeft() + getWidth();
    }

    public static float getTop() {
        return viewRect.top;
    }

    public static float getWidth() {
        return viewRect.getWidth();
    }

    public static float getLeft() {
        return viewRect.left;
    }

    public static float getRight() {
        // Computed through getRightEdge as left plus width, not read from viewRect.right.
        return getRightEdge();
    }

    public static float getHeight() {
        return viewRect.getHeight();
    }

    // A node is moving the view from where it was to its own rectangle.
    public static boolean isInTransition() {
        return currentNode != null && currentNode.transitioning;
    }

    /**
     * Copies the current view into rect; the camera's own view is not changed.
     */
    public static void applyViewRect(Rect rect) { copyViewRectTo(rect); }
    /**
     * Scales rect against the default view width, and only while tracking is on.
     */
    public static void applyZoom(Rect rect) { applyScaleToRect(rect); }

    public static float getTopEdge() {
        return viewRect.top;
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static Entity getTargetEntity() {
        return targetEntity;
    }

    public static boolean isViewValid() {
        return isActive && viewRect != null;
    }

    public static boolean isTracking() {
        return tracking;
    }

    public static int getCurrentNodeId() {
        if (currentNode == null || currentNode.currentConfig == null) {
            // -999 means there is no current node or it has no active config.
            return -999;
        }
        return currentNode.currentConfig.id;
    }

    /**
     * Needs both cameraRects and nodesByName to be non-null. Rects are assigned in the order the
     * dictionary's keys come out.
     */
    public static void assignCameraRects() {
        Iterator<String> keys = cameraRects.keys();
        while (keys.hasNext()) {
            CameraRect camRect = cameraRects.get(keys.next());
            assignCameraRect(camRect);
        }
    }

    public static void notifyListeners() {
        // Retargets the camera to the player before calling onCameraReset, so listeners already
        // see the new target.
        setTargetEntity(ViewGameplay.playerQuery.getPlayer());
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            listeners.get(i).onCameraReset();
        }
    }

    /**
     * Starts empty node collections. The map, the views and isActive are left unchanged.
     */
    public static void initialize() {
        nodes = new ArrayList<CamNode>();
        nodesByName = new DictionaryKeyValue<String, CamNode>();
        useEntityTarget = false;
        currentNode = null;
    }

    public static void resume() {
        suspended = false;
    }

    public static void suspend() {
        suspended = true;
    }

    public static void updateCamera() {
        if (currentMap == null)
            return;//dont update without map.

        // Taken before this frame's update and even while suspended, so origin holds the camera
        // position set on the previous update.
        currentMap.origin.x = currentMap.cameraPosition.x;
        currentMap.origin.y = currentMap.cameraPosition.y;

        if (Debug.debugMode)
            DebugScreenDisplay.show("cam scale", GameManager.camera.getZoom());

        //stop while suspended
        if (suspended) {
            return;
        }

        // Debug zoom keys act before the node logic, which overwrites the zoom again unless free
        // camera or the entity editor is on.
        updateScale();

        isSpecialEntity = false;
        if (!useEntityTarget && targetEntity != null) {
            int id = targetEntity.typeId;
            isSpecialEntity = (id == Player.ID || id == 1010);
        }
        // With no loaded node setup, or while the debug free scroller runs, the camera takes the
        // direct-follow branch below.
        if ((isActive && !DebugFreeScroller.active)) {
            if (!CameraController.useEntityTarget) {

                updateActiveNode();
            } else {
                updateActiveNodeAlways();
            }

            // Snapshot taken before the node refreshes, so lastViewRect holds the previous frame's
            // view.
            lastViewRect.set(viewRect);
            currentNode.refresh();
            if (!isFreeCamera) {
                // While the entity editor is active, the position and zoom are left alone.
                // Otherwise the camera position is the view centre minus half the screen: a view
                // with left 100 and width 400 on an 800-wide screen gives 300 - 400 = -100, which
                // puts the view's centre at the screen's centre.
                if (!DebugEntityEditor.editorActive) {
                    // Zoom is the screen width divided by the view width: with a 360-wide view
                    // on a 720 screen, the zoom is 2.
                    currentMap.cameraPosition.x = (viewRect.getLeft() + viewRect.getWidth() / 2.0f) - GameManager.screenWidth / 2;
                    currentMap.cameraPosition.y = (viewRect.getTop() + viewRect.getHeight() / 2.0f) - GameManager.screenHeight / 2;
                    float scale = (GameManager.screenWidth / viewRect.getWidth());
                    GameManager.camera.setZoom(scale);
                }
            } else {
                // Free camera centres the target entity on screen and leaves the zoom as it is.
                currentMap.cameraPosition.x = targetEntity.position.x - GameManager.screenWidth / 2;
                currentMap.cameraPosition.y = targetEntity.position.y - GameManager.screenHeight / 2;
            }
        } else {
            //no usable node setup: follow the target entity directly
            if (targetEntity == null) {
                targetEntity = ViewGameplay.playerQuery.getPlayer();
            }
            // The target is placed 85% of the way down the screen: with a screen height of 480 it
            // sits 408 pixels from the top.
            PolygonMap.getInstance().cameraPosition.x = targetEntity.position.x - GameManager.screenWidth * 0.5f;
            PolygonMap.getInstance().cameraPosition.y = targetEntity.position.y - GameManager.screenHeight * 0.85f;

            // A new screen-sized view is created each frame, so this path always shows the map
            // unzoomed.
            viewRect = new Rect(PolygonMap.getInstance().cameraPosition.x, PolygonMap.getInstance().cameraPosition.y,
                    GameManager.screenWidth, GameManager.screenHeight);
        }
    }

    /**
     * While zoom key 108 or 107 is held, each call multiplies the zoom by 1.01 or 0.99. After 70
     * frames at 1.01 the zoom has roughly doubled.
     */
    public static void updateScale() {
        if (!(debugEnabled))//if debug is turned off
        {
            isFreeCamera = false;
        }

        borderWidth = (int) (2 / GameManager.camera.getZoom());//adjust debug border when zoomed.
        if (debugKey != -1 && Debug.debugMode) {
            float scale = GameManager.camera.getZoom();

            switch (debugKey) {

                case 108: {
                    isFreeCamera = true;
                    GameManager.camera.setZoom(scale * 1.01f);
                    break;
                }
                case 107: {
                    isFreeCamera = true;
                    GameManager.camera.setZoom(scale * 0.99f);
                    break;
                }
            }
        }
    }

    public static void setCurrentNode(CamNode node) {
        currentNode = node;
    }

    /**
     * Only a matching code clears the held key, so releasing any other key does not stop the zoom.
     */
    public static void clearDebugKey(int key) {
        if (key == debugKey) {
            debugKey = -1;
        }
    }

    /**
     * firstArray gives the node position as x, y and z. secondArray gives the name and an
     * attributes string of ";"-separated key=value pairs, such as "area=3;a=b", and that string
     * must include an area. Reusing a name replaces the lookup entry, but both nodes stay in the
     * list.
     */
    public static CamNode createLevelSelectNode(float[] firstArray, DictionaryKeyValue<String, String> secondArray) {
        if (nodes == null) {
            nodes = new ArrayList<CamNode>();
        }
        String nodeName = secondArray.get("name");
        DictionaryKeyValue<String, String> attributes = Utility.toDictionary(Utility.splitString(secondArray.get("attributes"), ";"), "=");
        CamNode node = new LevelSelectNode(nodeName, new Point(firstArray[0], firstArray[1], firstArray[2]), secondArray, attributes);
        nodes.add(node);
        if (nodesByName == null) {
            nodesByName = new DictionaryKeyValue<String, CamNode>();
        }
        nodesByName.put(nodeName, node);
        return node;
    }

    public static TeleportNode createTeleportNode(float[] firstArray, DictionaryKeyValue<String, String> secondArray) {
        if (nodes == null) {
            nodes = new ArrayList<CamNode>();
        }
        String nodeName = secondArray.get("name");
        DictionaryKeyValue<String, String> attributes = Utility.toDictionary(Utility.splitString(secondArray.get("attributes"), ";"), "=");
        TeleportNode node = new TeleportNode(nodeName, new Point(firstArray[0], firstArray[1], firstArray[2]), secondArray, attributes);
        nodes.add(node);
        if (nodesByName == null) {
            nodesByName = new DictionaryKeyValue<String, CamNode>();
        }
        nodesByName.put(nodeName, node);

        // The named parent must already be in nodesByName, so it has to be created before this
        // teleport node.
        if (attributes.containsKey("belongsTo")) {
            assignExitNode(attributes.get("belongsTo"), node);
        }
        return node;
    }

    /**
     * A rect with an existing name replaces the earlier one.
     */
    public static void addCameraRect(float[] firstArray, DictionaryKeyValue<String, String> secondArray) {
        if (cameraRects == null) {
            cameraRects = new DictionaryKeyValue<String, CameraRect>();
        }
        CameraRect camRectObj = new CameraRect(firstArray, secondArray);
        cameraRects.put(camRectObj.name, camRectObj);
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void applyScaleToRect(Rect newRect) {
        if (!isTracking()) {
            return;
        }
        // Calls scale with the default width divided by this rect's width: a default of 800 and a
        // rect of 400 give a factor of 2.
        newRect.scale(defaultViewRect.getWidth() / newRect.getWidth());
    }

    /**
     * Requires viewRect, lastViewRect, scaleConfig, currentNode and currentMap to exist. The
     * config scale uses screen height over view width while the zoom uses screen width over view
     * width: on an 800x480 screen, a view 400 wide gives a scale of 1.2 and a zoom of 2. The
     * camera position is truncated to whole pixels.
     */
    public static void setViewRect(Rect newViewRect) {
        if (DebugEntityEditor.editorActive) return;
        viewRect.set(newViewRect);
        lastViewRect.set(newViewRect);
        scaleConfig.scale = GameManager.screenHeight / newViewRect.getWidth();
        currentNode.scale = scaleConfig.scale;
        currentMap.cameraPosition.x = (int) (newViewRect.getLeft() + newViewRect.getWidth() / 2.0f - GameManager.screenWidth / 2);
        currentMap.cameraPosition.y = (int) (newViewRect.getTop() + newViewRect.getHeight() / 2.0f - GameManager.screenHeight / 2);
        float scale = (GameManager.screenWidth / newViewRect.getWidth());
        GameManager.camera.setZoom(scale);
    }

    public static void loadMap(PolygonMap map) {
        loadMapAndSnap(map, false);
    }

    public static void loadMapAndSnap(PolygonMap mapObj, boolean checkpoint) {
        // The camera rects are applied to their named nodes before the first node activates.
        assignCameraRects();
        CameraController.currentMap = mapObj;
        useEntityTarget = false;
        isFreeCamera = false;
        // A new empty default view. It stays empty until tracking is turned on.
        defaultViewRect = new Rect();

        // Any exception in this block sends it to the catch below, including an empty node list or
        // a null viewRect after activation.
        try {
            // The first node in the list is the start node unless a checkpoint start finds
            // another.
            currentNode = nodes.get(0);
            if (checkpoint) {
                //start at the node that contains the checkpoint
                for (int i = 0; i < nodes.size(); i++) {
                    CamNode node = nodes.get(i);
                    // The first node in list order that contains the checkpoint wins.
                    if (node.containsPoint(ViewGameplay.checkpointInfo.getX(), ViewGameplay.checkpointInfo.getY())) {
                        currentNode = node;
                        break;
                    }
                }
            }
            // Activated with no previous node; lastViewRect then copies whatever view the
            // activation left in viewRect.
            currentNode.activate((CamNode) null);
            lastViewRect = viewRect.clone();
            targetEntity = ViewGameplay.playerQuery.getPlayer();
        } catch (Exception e) {
            Debug.log("CAUGHT EXCEPTION");
            e.printStackTrace();
            isActive = false;
            // Fallback is an 800x480 view at the map's camera position. With isActive off,
            // updateCamera follows the target directly.
            viewRect = new Rect(mapObj.cameraPosition.x, mapObj.cameraPosition.y, 800.0f, 480.0f);

            return;
        }

        resume();
        isActive = true;

        // Set only by the first successful load, from the view's top-left corner.
        if (PolygonMap.cameraOffset == null)
            PolygonMap.cameraOffset = new Point(getLeft(), getTopEdge());
    }

    /**
     * Tracking is turned off before loading so that the old view is not saved as the default. The
     * name lookup and the camera rects are dropped afterwards, so assignCameraRect and
     * assignExitNode cannot run again until nodes are created again.
     */
    public static void reloadMap(boolean shouldSnap) {

        setTracking(false);
        loadMapAndSnap(PolygonMap.getInstance(), shouldSnap);


        if (nodesByName != null) {
            nodesByName.clear();
            nodesByName = null;
        }
        if (cameraRects != null) {
            cameraRects.clear();
        }
    }

    /**
     * Subtracting cameraPosition turns map coordinates into screen coordinates. When inactive,
     * only the free-camera view outline is drawn.
     */
    public static void renderView(PolygonSpriteBatch g, Point cameraPosition)//Draw all borders
    {

        if (!isActive) {
            if (isFreeCamera) {
                Bitmap.drawRectangleScaled(g, (viewRect.getLeft() - cameraPosition.x), (viewRect.getTop() - cameraPosition.y),
                        viewRect.getWidth(), viewRect.getHeight(), 0, 0, 255, 255, (int) borderWidth);
            }
            return;
        }
        if (debugEnabled && nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).renderBounds(g, cameraPosition);
            }
        }

        if (isFreeCamera && viewRect != null)//free scroll on and viewrect is visible
        {
            Bitmap.drawRectangleScaled(g, (viewRect.getLeft() - cameraPosition.x), (viewRect.getTop() - cameraPosition.y),
                    viewRect.getWidth(), viewRect.getHeight(), 0, 0, 255, 255, (int) borderWidth);
        }
    }

    public static void renderDebug(PolygonSpriteBatch g) {
        // A node of type 9993 is drawn even when debug is off.
        if (currentNode != null && currentNode.type == 9993) {
            (currentNode).render(g);
        }
        if (!debugEnabled) {
            return;
        }
        // Shows the inverse of the zoom: a zoom of 2 displays 0.5.
        Bitmap.drawTextInt(g, "Current Scale:" + 1.0f / GameManager.camera.getZoom(), 0, 450, 66, 133, 244, 255);

        if (currentNode != null) {
            currentNode.render(g);
        }

        if (scaleConfig != null) {
            Bitmap.drawRect(g, 0, 0, 200, 150, 195, 195, 195, 200);
            scaleConfig.render(g, new Point(0, 0), new Point(0, 0), 211, 0, 234, 200);
        }
    }

    public static void setTargetEntity(Entity other) {
        targetEntity = other;
    }

    public static CamNode createCamNode(float[] firstArray, DictionaryKeyValue<String, String> secondArray) {
        if (nodes == null) {
            nodes = new ArrayList<CamNode>();
        }
        String nodeName = secondArray.get("name");
        DictionaryKeyValue<String, String> attributes = Utility.toDictionary(Utility.splitString(secondArray.get("attributes"), ";"), "=");
        CamNode node = new CamNode(nodeName, new Point(firstArray[0], firstArray[1], firstArray[2]), secondArray, attributes);
        nodes.add(node);
        if (nodesByName == null) {
            nodesByName = new DictionaryKeyValue<String, CamNode>();
        }
        nodesByName.put(nodeName, node);

        if (attributes.containsKey("belongsTo")) {
            // Only teleport nodes may become exit nodes. The error is shown, but the node is still
            // kept and returned.
            GameError.showError("Only teleport node can become exit node. " + node.name + " is not a teleportnode");
        }
        return node;
    }

    /**
     * Each listed parent gets the screen height divided by the rect width as its config scale, and
     * the rect's top-left corner as its origin: a screen height of 480 with left 100 and right 500
     * gives 1.2. A parent that already has a rect shows an error, and its rect is then
     * overwritten.
     */
    public static void assignCameraRect(CameraRect cameraRect) {
        String[] parentNames = cameraRect.parentNames;
        String name = cameraRect.name;

        for (int i = 0; i < parentNames.length; i++) {
            CamNode parent = nodesByName.get(parentNames[i]);
            if (parent == null) {
                GameError.showError("Unable to find parentNode for " + name);
            }

            int left = (int) cameraRect.left;
            int top = (int) cameraRect.top;
            int right = (int) cameraRect.right;
            float bottom = cameraRect.bottom;
            float scale = (float) GameManager.screenHeight / (right - left);
            parent.config.scale = scale;
            if (parent.config.rectOrigin != null)// a rect has already been assigned to this node
            {
                GameError.showError(parent.name + " already has it's Rect assigned. " + "Cannot assign " + name);
            }

            Debug.log(name + "Assigned to " + parent.name);
            parent.config.rectOrigin = new Point(left, top, cameraRect.origin.z);
        }
    }

    public static void handleDebugKey(int keyCode) {
        // Key 104 toggles debug drawing, and key 105 turns it on and toggles free camera. Any
        // other key is held as debugKey for updateScale.
        if (Debug.debugMode) {
            switch (keyCode) {
                case 104: {
                    debugEnabled = !debugEnabled;
                    break;
                }

                case 105: {
                    debugEnabled = true;
                    isFreeCamera = !isFreeCamera;
                    break;
                }

                default: {
                    debugKey = keyCode;
                    break;
                }
            }
        }
    }

    public static void copyViewRectTo(Rect rect) {
        rect.set(viewRect);
    }

    public static void addListener(CameraEventListerner listener) {
        if (listeners == null) {
            listeners = new ArrayList<CameraEventListerner>();
        }

        // Adding a listener that is already present does nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNode(CamNode node) {
        Debug.log("Removing CamNode : " + node.name);
        // The node leaves the list only; nodesByName still holds it.
        nodes.remove(node);
    }

    public static void setGameValue(int key, float val, int valType) {
        // Forwarded to GameManager.camera.onEventFloat with the same key, value and type.
        setGameValueInternal(key, val, valType, false);
    }

    public static void sendGameMessage(int key, int val, String message) {
        GameManager.camera.onEventString(key, val, message);
    }

    public static void sendGameMessageDefault(int key, String message) {
        sendGameMessage(key, 1, message);
    }

    public static void setGameValueInternal(int key, float val, int valType, boolean reset) {
        GameManager.camera.onEventFloat(key, val, valType);
    }

    public static void assignExitNode(String parentName, TeleportNode exitNode) {
        CamNode parent = nodesByName.get(parentName);
        if (parent.config.exitNode != null)//a exit node has already been assigned to this node
        {
            GameError.showError(parent.name + " already has exit node (" + parent.config.exitNode.name + ") assigned. " + "Cannot assign " + exitNode.name);
        }

        parent.config.exitNode = exitNode;
        Debug.log(exitNode.name + " assigned to " + parent.name + " as exit node");
    }

    public static CamNode getNodeByName(String name) {
        // A case-insensitive linear search of the list that returns the first match, unlike the
        // exact-key lookup in nodesByName.
        for (int i = 0; i < nodes.size(); i++) {
            if (name.equalsIgnoreCase(nodes.get(i).name)) {
                return nodes.get(i);
            }
        }
        return null;
    }

    public static void selectLevelArea(int area, boolean toSetScale) {
        // Every node is cast to LevelSelectNode, so this is meant for lists holding only those.
        // Each node whose area matches is activated with the current node as its previous node.
        for (int i = 0; i < nodes.size(); i++) {
            LevelSelectNode tmp = (LevelSelectNode) nodes.get(i);
            if (tmp.area == area) {
                tmp.activate(getCurrentNode());
            }

            if (toSetScale) {
                // Jumps the shared transition progress to its end, so the move finishes at once.
                CamNode.transitionProgress = 1;
            }
        }
    }

    /**
     * Level data for a camera view rectangle, kept until assignCameraRect hands its scale and
     * origin to the named parent nodes.
     */
    private static class CameraRect {
        public float right;
        public float top;
        public float left;
        public float bottom;
        public float scale;
        public String name;
        public String[] parentNames;
        public Point origin;

        public CameraRect(float[] firstArray, DictionaryKeyValue<String, String> secondArray) {
            DictionaryKeyValue<String, String> attributes = Utility.toDictionary(Utility.splitString(secondArray.get("attributes"), ";"), "=");
            parentNames = Utility.split(attributes.get("belongsTo"), ",");
            name = secondArray.get("name");
            float[] rectBounds = Utility.parseFloatArray(secondArray.get("bounds"));
            // Bounds are relative to the rect's position and truncated: origin (100, 50) with
            // bounds 10, 20, 410, 260 gives left 110, top 70, right 510 and bottom 310.
            left = (int) (rectBounds[0] + firstArray[0]);
            top = (int) (rectBounds[1] + firstArray[1]);
            right = (int) (rectBounds[2] + firstArray[0]);
            bottom = (int) (rectBounds[3] + firstArray[1]);
            scale = GameManager.screenHeight / (right - left);
            origin = new Point(firstArray[0], firstArray[1], firstArray[2]);
        }
    }
}

/*
 * Builds a camera area from map data and, once it is activated, writes the controller's shared
 * view rectangle on every frame. The constructor turns the "bounds" offsets into a world rectangle
 * and parses the configuration. activate registers the node with CameraController, copies config
 * into currentConfig and places targetPoint. It then either sets startRect to the node's own
 * rectangle or starts a transition from the current view. update eases targetPoint, interpolates
 * currentRect between startRect and the node rectangle, and copies the result into the shared
 * view. transitionProgress is static, so activating any node restarts the one shared transition
 * clock.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A camera node of the map (CAMNODE): an area that, while the camera's target is inside it,
 * frames the target with its configuration. CameraController walks the node path each frame: the
 * current node keeps the view while the target stays inside (onStay); once the target leaves, a
 * node with an exit node hands over to it (onExit), and every node that contains the target is
 * entered (onEnter), which activates it and starts a transition of the view from where it was.
 * The view moves from the start rectangle to the node's rectangle as transitionProgress goes
 * from 0 to 1, by 0.02 a frame (about 50 frames).
 */
public class CamNode {
    /**
     * The index in this array is the scrollFunction value that NodeConfiguration stores: 0
     * interpolates linearly and 1 applies the smoothstep curve in update.
     */
    public static String[] scrollFunctionNames = {"linear", "cubic"};
    /** Progress of the running transition, shared because only one node drives the view. */
    public static float transitionProgress = 1;

    public String name;
    public Point position;
    /** The node's area in world units: its "bounds" offsets added to its position. */
    public Rect bounds;
    public int type;
    /** The configuration read from the map; baseConfig is the same object. */
    public NodeConfiguration config;
    public NodeConfiguration baseConfig;
    /** The configuration in use while the node is active, a copy of config made on activation. */
    public NodeConfiguration currentConfig;
    public NodeConfiguration mode;
    public float scale = 1;
    /** Width over height of the view; screen extent over screen extent. */
    public float aspectRatio;
    public boolean exitRequested;
    public boolean transitioning;
    public Point targetPoint;
    public Rect startRect;
    public Rect currentRect;
    /** The controller's view rectangle, which this node writes while active. */
    public Rect outputRect;

    public CamNode(String name, Point position, DictionaryKeyValue<String, String> properties, DictionaryKeyValue<String, String> attributes) {
        this.name = name;
        this.position = position;
        // The four numbers are left, top, right and bottom offsets from position; with no "bounds"
        // property the area has zero size at position.
        float[] b = properties != null && properties.get("bounds") != null ? PathWay.parseNumbers(properties.get("bounds")) : new float[]{0, 0, 0, 0};
        bounds = new Rect();
        // The size is the difference of the offsets. For example, position (100, 50) with bounds
        // "0,0,800,600" gives left 100, top 50, width 800 and height 600.
        bounds.set(position.x + b[0], position.y + b[1], b[2] - b[0], b[3] - b[1]);
        // A missing attribute map or a missing nodeType gives type 0; text that is not an integer
        // makes Integer.parseInt throw.
        type = Integer.parseInt(attributes != null ? attributes.getOrDefault("nodeType", "0") : "0");
        config = new NodeConfiguration(Integer.parseInt(attributes != null ? attributes.getOrDefault("mode", "0") : "0"), attributes);
        baseConfig = config;
        currentConfig = config.copy();
        mode = currentConfig;
        // A screen height of 0 would divide by zero, so the ratio falls back to 1 until the screen
        // size is known; 1280 by 720 gives about 1.78.
        aspectRatio = GameManager.screenHeight == 0 ? 1 : (float) GameManager.screenWidth / GameManager.screenHeight;
        // The node's position serves as the framing point until activate or update moves it onto
        // the target.
        targetPoint = new Point(position.x, position.y);
        startRect = new Rect();
        currentRect = new Rect();
    }

    public boolean containsPoint(float x, float y) {
        // The edges are inclusive, so a target lying exactly on the border counts as inside.
        return x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom;
    }

    public boolean isInside(Rect view, Point target) {
        // Only the target's position is tested, and a null target is never inside.
        return target != null && containsPoint(target.x, target.y);
    }

    /**
     * Entering the node that is already current does nothing.
     */
    public void onEnter(CamNode previous) {
        if (previous != this) {
            activate(previous);
        }
    }

    public void onStay() {
    }

    /**
     * Hands the view to the exit node, when one is assigned.
     */
    public void onExit() {
        // Only this node's flag is cleared here; the exit node's activate sets its own flag from
        // its own configuration.
        exitRequested = false;
        if (config.exitNode != null) {
            // When the exit node is a TeleportNode, its activate ignores this argument, so the
            // view jumps instead of transitioning.
            config.exitNode.activate(this);
        }
    }

    public void activateFrom(CamNode previous) {
        activate(previous);
    }

    /**
     * Makes this the current node with a fresh copy of its configuration. With no previous node
     * the view snaps to the node; otherwise it transitions from the current view.
     */
    public void activate(CamNode previous) {
        // The node becomes current and gets its fresh copy before targetPoint is placed, because
        // getViewWidth and the offsets read currentConfig.
        CameraController.setCurrentNode(this);
        currentConfig = config.copy();
        mode = currentConfig;
        CameraController.scaleConfig = currentConfig;
        scale = currentConfig.scale;
        exitRequested = config.exitNode != null;
        // The shared view is created lazily so that the first node ever activated has a rectangle
        // to write into; outputRect then aliases it, and writes to it reach the controller.
        if (CameraController.viewRect == null) {
            CameraController.viewRect = new Rect();
        }
        outputRect = CameraController.viewRect;
        Entity target = CameraController.getTargetEntity();
        if (target != null) {
            targetPoint.set(target.position.x + currentConfig.offsetX, target.position.y + currentConfig.offsetY);
        } else if (currentConfig.rectOrigin != null) {
            // With no target, the view centre is set half a view width and half a view height past
            // rectOrigin, the height being the width divided by aspectRatio.
            targetPoint.set(currentConfig.rectOrigin.x + getViewWidth() / 2, currentConfig.rectOrigin.y + getViewWidth() / aspectRatio / 2);
        }
        if (previous == null) {
            // With no previous node, startRect already equals the node rectangle and the progress
            // is 1, so the interpolation in update yields the node rectangle at once.
            computeRect(startRect);
            transitionProgress = 1;
            transitioning = false;
        } else {
            // The transition starts from the view as it is on screen now, so the camera glides
            // from wherever the previous node left it.
            startTransitionFrom(outputRect.clone());
            transitioning = true;
        }
        // update runs immediately so that the view is already written on the frame of activation.
        update();
    }

    /**
     * Starts the transition from rect.
     */
    public void startTransitionFrom(Rect rect) {
        startRect.set(rect);
        transitionProgress = 0;
    }

    public void refresh() {
        update();
    }

    public float getViewWidth() {
        // The view width is the screen height divided by the scale; for example, a height of 720
        // at scale 2 gives a view 360 wide.
        return GameManager.screenHeight / currentConfig.scale;
    }

    /**
     * The rectangle the node frames now: the view size from the scale, centred on targetPoint; a
     * locked axis stays on the node's rectangle.
     */
    public void computeRect(Rect rect) {
        float width = getViewWidth();
        float height = width / aspectRatio;
        float left = targetPoint.x - width / 2, top = targetPoint.y - height / 2;
        // The scroll locks only take effect when a rectangle origin was assigned; a locked axis
        // pins that edge to the origin while the other axis still follows targetPoint.
        if (currentConfig.rectOrigin != null) {
            if (currentConfig.lockScrollX == 1) left = currentConfig.rectOrigin.x;
            if (currentConfig.lockScrollY == 1) top = currentConfig.rectOrigin.y;
        }
        rect.set(left, top, width, height);
    }

    /**
     * Eases targetPoint toward the target plus offset by the lerp, then writes the view, moved
     * along the transition from startRect.
     */
    public void update() {
        Entity target = CameraController.getTargetEntity();
        if (target != null && target.position != null) {
            // While transitioning, the factor is 1, so targetPoint sits on the target and only the
            // rectangle glides. Otherwise lerp closes a fixed share of the gap each frame: with
            // lerp 0.1 and a target 100 away, the point moves 10, then 9.
            targetPoint.x += (target.position.x + currentConfig.offsetX - targetPoint.x) * (transitioning ? 1 : currentConfig.lerp);
            targetPoint.y += (target.position.y + currentConfig.offsetY - targetPoint.y) * (transitioning ? 1 : currentConfig.lerp);
        }
        Rect nodeRect = new Rect();
        computeRect(nodeRect);
        // The progress is clamped to 1 so the interpolation never overshoots the node rectangle.
        float t = Math.min(transitionProgress, 1);
        if (currentConfig.scrollFunction == 1) {
            // Smoothstep eases both ends of the transition: t 0.25 becomes 0.15625, while t 0.5
            // stays 0.5.
            t = t * t * (3 - 2 * t);
        }
        // Each edge and each size moves independently from startRect toward nodeRect, so a change
        // of scale zooms while the view pans.
        currentRect.set(startRect.left + (nodeRect.left - startRect.left) * t, startRect.top + (nodeRect.top - startRect.top) * t,
                startRect.getWidth() + (nodeRect.getWidth() - startRect.getWidth()) * t, startRect.getHeight() + (nodeRect.getHeight() - startRect.getHeight()) * t);
        // The progress is tested before it is incremented, so transitioning is cleared on the
        // first frame that starts at 1, one frame after the last 0.02 step.
        if (transitionProgress >= 1) {
            transitioning = false;
        } else {
            transitionProgress = Math.min(1, transitionProgress + 0.02f);
        }
        if (outputRect != null && !CameraController.isTracking()) { // a camera object's manual control holds the view
            outputRect.set(currentRect);
        }
        scale = currentConfig.scale;
        if (target != null && target.position != null) {
            // On a trapped axis the target's position is clamped into the interpolated view, so it
            // cannot walk off screen on that axis.
            if (currentConfig.trapPlayerX) target.position.x = Math.max(currentRect.left, Math.min(currentRect.right, target.position.x));
            if (currentConfig.trapPlayerY) target.position.y = Math.max(currentRect.top, Math.min(currentRect.bottom, target.position.y));
            if (target instanceof Player) ((Player) target).refreshState(); // a held plane flies on from where it is held
        }
    }

    public void render(PolygonSpriteBatch g) {
        // Debug label in the given colour; during a transition it shows the progress as a whole
        // percentage.
        Bitmap.drawTextInt(g, "Node: " + name + (transitioning ? " (transition " + (int) (transitionProgress * 100) + "%)" : ""), 0, 480, 66, 133, 244, 255);
    }

    public void renderBounds(PolygonSpriteBatch g, Point cameraPosition) {
        // The area is converted to screen space by subtracting the camera position, and drawn
        // green when this node is current and yellow otherwise, at alpha 60.
        Bitmap.drawRect(g, (int) (bounds.left - cameraPosition.x), (int) (bounds.top - cameraPosition.y), (int) bounds.getWidth(), (int) bounds.getHeight(),
                CameraController.getCurrentNode() == this ? 0 : 255, 255, 0, 60);
    }

    public void release() {
        // config and baseConfig are the same object, so disposing it once clears rectOrigin and
        // exitNode for both before every reference is dropped.
        if (config != null) config.dispose();
        config = baseConfig = currentConfig = mode = null;
        outputRect = null;
        startRect = currentRect = null;
        targetPoint = null;
        bounds = null;
    }
}

/*
 * Drives CameraController's node switching with an InvalidEntity as the target. Nodes are
 * registered, one is activated, the target is moved, and updateActiveNode picks the node whose
 * bounds hold it. CamNode.transitionProgress tracks the blend from the old view to the new one,
 * and refresh advances it. Static controller state is reset before each test.
 */
package com.taltavik.gamemanager.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Test;

public class CamNodeTest {
    Entity target;

    /**
     * Only the bounds entry is given; the second map passed to each node stays empty.
     */
    static DictionaryKeyValue<String, String> props(String bounds) {
        DictionaryKeyValue<String, String> d = new DictionaryKeyValue<>();
        d.put("bounds", bounds);
        return d;
    }

    @Before
    public void setUp() {
        // Screen size and controller state are static, so they are set again for every test.
        // viewRect is set to null so no view from an earlier test carries over.
        GameManager.screenHeight = 1280;
        GameManager.screenWidth = 720;
        CameraController.initialize();
        CameraController.viewRect = null;
        target = new InvalidEntity();
        target.position = new Point(50, 50);
        // The target at (50, 50) lies inside node A's 0..100 bounds.
        CameraController.setTargetEntity(target);
    }

    @Test
    public void targetLeavingANodeEntersTheNextWithATransition() {
        CamNode a = new CamNode("A", new Point(0, 0), props("0,0,100,100"), new DictionaryKeyValue<>());
        CamNode b = new CamNode("B", new Point(100, 0), props("0,0,100,100"), new DictionaryKeyValue<>());
        CameraController.nodes = new ArrayList<>();
        CameraController.nodes.add(a);
        CameraController.nodes.add(b);
        a.activate(null);
        assertSame(a, CameraController.getCurrentNode());
        // Activating with no previous node leaves the transition already complete.
        assertEquals(1f, CamNode.transitionProgress, 0f);

        // B's bounds are offset by its position (100, 0), so x = 150 falls in B and not in A.
        target.position.set(150, 50);
        CameraController.updateActiveNode();
        assertSame(b, CameraController.getCurrentNode());
        // One step of 0.02 means 50 refreshes reach 1. The loop runs 60 times, so it also checks
        // that the value stops at 1.
        assertEquals(0.02f, CamNode.transitionProgress, 0.0001f);

        for (int i = 0; i < 60; i++) {
            b.refresh();
        }
        assertEquals(1f, CamNode.transitionProgress, 0f);
        // Once the blend completes, the view is centred on the target's x of 150, to within half a
        // pixel.
        assertEquals(150f, CameraController.viewRect.getCenterX(), 0.5f);
    }

    @Test
    public void leavingANodeWithAnExitNodeJumpsToIt() {
        CamNode a = new CamNode("A", new Point(0, 0), props("0,0,100,100"), new DictionaryKeyValue<>());
        TeleportNode exit = new TeleportNode("T", new Point(500, 0), props("0,0,100,100"), new DictionaryKeyValue<>());
        // The target at (1000, 1000) is in neither A nor T (500..600), so leaving A jumps straight
        // to the exit node with no blend, and progress stays 1.
        a.config.exitNode = exit;
        CameraController.nodes = new ArrayList<>();
        CameraController.nodes.add(a);
        a.activate(null);

        target.position.set(1000, 1000);
        CameraController.updateActiveNode();
        assertSame(exit, CameraController.getCurrentNode());
        assertEquals(1f, CamNode.transitionProgress, 0f);
    }

    @Test
    public void enteringTheCurrentNodeKeepsIt() {
        CamNode a = new CamNode("A", new Point(0, 0), props("0,0,100,100"), new DictionaryKeyValue<>());
        a.activate(null);
        // Entering the node that is already current starts no transition.
        a.onEnter(a);
        assertSame(a, CameraController.getCurrentNode());
        assertEquals(1f, CamNode.transitionProgress, 0f);
    }
}

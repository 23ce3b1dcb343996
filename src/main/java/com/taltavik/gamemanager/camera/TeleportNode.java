/*
 * Overrides activation to always pass no previous node, so CamNode.activate places the view
 * directly on the node's rectangle and sets transitionProgress to 1 instead of interpolating.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A camera node that jumps: activating it puts the view on it at once, without a transition. It
 * can be another node's exit node ("belongsTo"), taking over the view when the target leaves that
 * node.
 */
public class TeleportNode extends CamNode {

    public TeleportNode(String name, Point position, DictionaryKeyValue<String, String> properties, DictionaryKeyValue<String, String> attributes) {
        super(name, position, properties, attributes);
    }

    @Override
    public void activate(CamNode previous) {
        super.activate(null);
    }
}

/*
 * Callback receiving a controller, an axis code and that axis's new value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

public interface AxisListener {

    void onAxisChanged(Controller controller, int axisCode, float value);
}

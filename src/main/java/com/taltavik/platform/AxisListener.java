package com.taltavik.platform;

import b.b.a.d.a_2;

public interface AxisListener {

    /**
     * Receives the controller, the axis code and that axis's new value.
     */
    void onAxisChanged(a_2 controller, int axisCode, float value);
}

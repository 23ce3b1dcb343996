// Stand-in for the Android backend of gdx-controllers 1.9.13, which no registry serves as a jar:
// a phone with no game controller connected. Listeners are kept; no controller ever connects.
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.ControllerManagerStub;

public class AndroidControllers extends ControllerManagerStub {
}

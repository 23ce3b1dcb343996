/*
 * Base for debug views whose final start and stop set the active flag before passing the reason to
 * the subclass's onStart or onStop, so every subclass gets that flag change.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameView;

public abstract class DebugView extends GameView {

    public boolean updating = false;
    public boolean active = false;

    //region State
    public final void start(String reason) {
        active = true;
        onStart(reason);
    }

    public final void stop(String reason) {
        active = false;
        onStop(reason);
    }

    public abstract void onStart(String reason);

    public abstract void onStop(String reason);
    //endregion

    @Override
    public void updateSubViews() {
        if (updating) {
            return;
        }
        updating = true;
        updating = false;
    }
}

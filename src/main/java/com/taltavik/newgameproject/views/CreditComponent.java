/*
 * Each subclass sets top and bottom in setPosition and render draws at top, so setPosition must
 * run before the first render; deallocate does nothing unless a subclass overrides it.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One block of the scrolling credits. setPosition lays the block out from a top y downwards and
 * records where it starts and ends, which ViewCredits uses to restart the scroll.
 */
public abstract class CreditComponent {

    public float top;
    public float bottom;

    public abstract void setPosition(float y);

    public abstract void render(PolygonSpriteBatch g);

    public void deallocate() {
    }
}

/*
 * Contract for a key-navigable button: click, focus, selection and scale hooks, state flags, and
 * position and size getters.
 */
package com.taltavik.newgameproject.menu;

public interface SelectableButton {

    void onClick();

    boolean isHidden();

    void onFocus();

    void setSelected(boolean b);

    void setButtonScale(float scale);

    float getX();

    float getY();

    float getCenterX();

    float getWidth();

    float getCenterY();


    boolean isEnabled();

    boolean isSelected();

}

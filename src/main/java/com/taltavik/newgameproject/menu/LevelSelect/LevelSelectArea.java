/*
 * A tappable level-select map entity that also serves as a SelectableButton for controller
 * navigation. The constructor reads the area number and the first texture, then sets map-space
 * bounds from the image size and scale. containsPoint, getX, getY and getWidth all read those
 * bounds. A click makes this area AreaInfo.levelSelectArea, and selectMission copies a mission's
 * multipliers so the level about to be played can read them.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.menu.Area;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;

/**
 * An area of the level select map (attribute "area", its 1-based number; -999 when absent): the
 * image the player taps to pick the area, and, once picked (AreaInfo.levelSelectArea), the area,
 * level and side mission about to be played with the multipliers that mission gives.
 */
public class LevelSelectArea extends Entity implements SelectableButton {
    public int currentArea = -999;
    public Area areaData;
    public Area.MissionInfo currentMission;
    public Level currentLevel;
    public float healthMultiplier = 1;
    public float cashMultiplier = 1;
    public float xpMultiplier = 1;
    public Bitmap image;
    public boolean selected;

    public LevelSelectArea(EntityMapInfo mapInfo) {
        super(mapInfo);
        // A non-numeric "area" value makes parseInt throw. A missing one gives -999, which leaves
        // areaData null.
        currentArea = Integer.parseInt(mapInfo.attributes.getOrDefault("area", "-999"));
        // Area data is looked up only when AreaInfo.areas already exists; otherwise areaData stays
        // null.
        if (currentArea != -999 && AreaInfo.areas != null) areaData = AreaInfo.getArea(currentArea);
        if (mapInfo.textures != null && mapInfo.textures.length > 0) image = mapInfo.textures[0];
        // With no image the bounds collapse to the position, and containsPoint can then never
        // match.
        float w = image != null ? image.getWidth() * Math.abs(getScaleX()) : 0;
        float h = image != null ? image.getHeight() * Math.abs(getScaleY()) : 0;
        // The bounds are centred on position. A 200x100 image at scale 0.5 around (400,300) spans
        // x 350..450 and y 275..325. Scale is read only here, so setButtonScale later leaves the
        // bounds where they are.
        boundLeft = position.x - w / 2;
        boundRight = position.x + w / 2;
        boundTop = position.y - h / 2;
        boundBottom = position.y + h / 2;
    }

    public void selectMission(Area.MissionInfo mission) {
        currentMission = mission;
        // A null mission sets all three multipliers back to 1.
        healthMultiplier = mission == null ? 1 : mission.hpMultiplier;
        cashMultiplier = mission == null ? 1 : mission.cashMultiplier;
        xpMultiplier = mission == null ? 1 : mission.xpMultiplier;
    }

    /** A mission spot of this area was tapped: this area is the one about to be played. */
    public void onMissionSpotEvent() {
        AreaInfo.levelSelectArea = this;
    }

    public boolean containsPoint(float x, float y) {
        // The comparisons are strict, so a point exactly on an edge counts as outside.
        return x > boundLeft && x < boundRight && y > boundTop && y < boundBottom;
    }

    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
        if (image == null || hidden) return;
        // Drawn at the image's unscaled size around position, shifted by the camera point.
        Bitmap.drawBitmap(g, image, position.x - image.getWidth() / 2 - cPoint.x, position.y - image.getHeight() / 2 - cPoint.y);
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }

    public void disposeFields() {
        // The shared pick is cleared only when it is this area, so disposing another area keeps
        // the player's choice.
        if (AreaInfo.levelSelectArea == this) AreaInfo.levelSelectArea = null;
        areaData = null;
        currentMission = null;
        currentLevel = null;
        image = null;
        dispose();
    }

    //region SelectableButton
    @Override
    public void onClick() {
        onMissionSpotEvent();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void onFocus() {
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public void setButtonScale(float scale) {
        setScaleXY(scale, scale);
    }

    @Override
    public float getX() {
        // The bounds are in map coordinates, so subtracting the camera offset gives screen
        // coordinates; getY and the centre getters do the same.
        return boundLeft - PolygonMap.cameraOffset.x;
    }

    @Override
    public float getY() {
        return boundTop - PolygonMap.cameraOffset.y;
    }

    @Override
    public float getCenterX() {
        return position.x - PolygonMap.cameraOffset.x;
    }

    @Override
    public float getWidth() {
        return boundRight - boundLeft;
    }

    @Override
    public float getCenterY() {
        return position.y - PolygonMap.cameraOffset.y;
    }

    @Override
    public boolean isEnabled() {
        // Enabled follows the area's unlock state. For an area without a number, -999 is passed as
        // is.
        return AreaInfo.isUnlocked(currentArea);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
    //endregion

    @Override
    public String toString() {
        return name;
    }
}

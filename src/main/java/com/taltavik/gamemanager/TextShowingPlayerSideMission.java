/*
 * Shows a mission goal line and two counter texts over a decoration image. The constructor loads a
 * font and builds a TextBox centered on both axes. loadTutorialEntities later finds the counter
 * texts by entity name. Each frame, renderSelf checks the current game mode and selected mission.
 * It either hides itself and its children or sets the goal text, refreshes the counters and draws
 * the box. disposeFields releases the font, box and counters.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {
    public GameFont font;
    public TextBox textBox;

    public DecorationText killCountText;
    public DecorationText waveCountText;
    public boolean isDisposing = false;

    public TextShowingPlayerSideMission(EntityMapInfo lineInfo) {
        super(lineInfo);
        try {
            font = new GameFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // TextLine codes 1 and 1 center the text on both axes, so the point given to drawWithColor
        // is the box center. The scale is 0.8 and the line gap is 20% of the font line height.
        textBox = new TextBox(font ,(int) (image.getWidth() * 1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(),
                1, 1, 0.8f, (int) (font.lineHeight * 0.2f), null, null);
    }
    //We do not need to simulate.
    @Override
    public void updateMovement() {

    }

    /**
     * Marks every child hidden, matching renderSelf, which returns when hidden is true.
     */
    public final void hideEntities() {
        if(children != null)
            for ( int n = 0; n < children.size(); n++ )
                children.get(n).hidden = true;
    }

    public final void updateCounters(){
        // killCountText shows cashReward and waveCountText shows goldReward, both truncated to
        // int. Both fields come from loadTutorialEntities, which must run first.
        killCountText.setText(""+(int)AreaInfo.levelSelectArea.currentMission.cashReward);
        waveCountText.setText(""+(int)AreaInfo.levelSelectArea.currentMission.goldReward);

    }

    public final void updateEntityVisibility(){
        // Only promo builds unhide children, and only those without a "hideCondition" attribute;
        // others keep their current state.
        if(children != null)
            for ( int n = 0; n < children.size(); n++ )
                if(Game.isPromoBuild && !children.get(n).mapInfo.attributes.containsKey("hideCondition"))
                    children.get(n).hidden = false;
    }

    @Override
    public void loadTutorialEntities(){
        super.loadTutorialEntities();
         // Fixed entity names are looked up in the map's name table and cast to DecorationText.
         killCountText = (DecorationText)PolygonMap.entitiesByName.get("s_DecorationText.60489");
         waveCountText = (DecorationText)PolygonMap.entitiesByName.get("s_DecorationText.60492");

    }

    @Override
    public void renderSelf (PolygonSpriteBatch g, Point cameraOffset) {
        // This class overrides updateMovement as empty, so the parent's version is run from here
        // instead, once per render.
        super.updateMovement();
        String text="";
        // Each failed condition sets hidden = true. Only a boss-mode mission
        // in the area list with a real waveIndex reaches the draw.
        if(LevelInfo.currentGameMode == null) hidden = true;
        else if(!LevelInfo.currentGameMode.bossMode) hidden = true;
        else if(AreaInfo.levelSelectArea == null) hidden = true;
        else if(!AreaInfo.levelSelectArea.areaData.missions.contains(AreaInfo.levelSelectArea.currentMission)) hidden = true;
        else if(AreaInfo.levelSelectArea.currentMission.waveIndex == -999) hidden = true;
        else if( LevelInfo.currentGameMode.modeId == 1007){
            // waveIndex selects both the wave target and the time limit from parallel arrays. Mode
            // 1007 adds the formatted time limit, and mode 1006 shows only the wave count.
            text ="Goal: Complete "+ (int)AreaInfo.levelSelectArea.currentMission.waveValues[AreaInfo.levelSelectArea.currentMission.waveIndex] + " waves \n within " +
                    Time.format((int) AreaInfo.levelSelectArea.currentMission.timeLimits[AreaInfo.levelSelectArea.currentMission.waveIndex]);
            textBox.setText(text.toUpperCase());
            updateCounters();
            hidden = false;
        }else if( LevelInfo.currentGameMode.modeId == 1006){
            text ="Goal: Complete  "+(int)AreaInfo.levelSelectArea.currentMission.waveValues[AreaInfo.levelSelectArea.currentMission.waveIndex]+ " waves";
            textBox.setText(text.toUpperCase());
            updateCounters();
            hidden = false;
        }
        else{
            // Any other mode that passed the checks shows the fixed boss goal.
            textBox.setText( "Goal: Defeat Boss".toUpperCase());
            updateCounters();
            hidden = false;
        }

        // When hidden, the children are hidden too and nothing is drawn.
        if(hidden) {
            hideEntities();
            return;
        }
        updateEntityVisibility();

        // Drawn at the world position minus the camera offset, 10 units lower, at scale 1 in
        // orange (255, 165, 0, 255). That colour applies to lines without a highlight.
        textBox.drawWithColor(g,this.position.x - cameraOffset.x,this.position.y - cameraOffset.y + 10,1,255,165,0,255);

    }

    @Override
    public boolean isVisibleIn (Rect cameraRect) {
        // Always visible, so culling never skips renderSelf, which makes the real visibility
        // decision.
        return true;
    }

    @Override
    public void renderDebugInfo (PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public boolean isOnScreen (Rect cameraRect) {
        // Always reports being on screen, and isVisibleIn always reports visible.
        return true;
    }

    @Override
    public void disposeFields() {
        // isDisposing stops re-entrant calls while the fields below are being disposed. It is
        // cleared at the end so a later disposal can run.
        if (isDisposing) {
            return;
        }
        isDisposing = true;

        if(font != null)
            font.dispose();

        font = null;

        if(textBox != null)
            textBox.release();

        textBox = null;

        if(killCountText != null)
            killCountText.disposeFields();
        killCountText = null;

        if(waveCountText != null)
            waveCountText.disposeFields();
        waveCountText = null;

        // Parent fields are released only after this class's own resources.
        super.disposeFields();
        isDisposing = false;
    }
}

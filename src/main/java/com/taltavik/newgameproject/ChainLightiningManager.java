/*
 * Runs one chain-lightning effect at a time. startChain fires a bolt from the player to a target,
 * and update then adds a bolt from the last target to the nearest enemy not yet hit on each timer
 * tick until maxBounces bolts have been fired. Bolts are taken from and returned to a shared pool.
 * When the last live bolt is removed, the chain state resets so a new chain can start.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ChainLightiningManager {
    public GameObject lastTarget;
    public int maxBounces = 5;
    public int bounceCount = 0;
    public ArrayList<LightningBolt> bolts  = new ArrayList<LightningBolt>();
    /**
     * Enemies already struck are passed to the nearest-enemy search so no enemy is hit twice in
     * one chain.
     */
    public ArrayList<GameObject> hitObjects = new ArrayList<GameObject>();

    public VFXData vfxData;
    public String tag;
    public float damage;


    public Timer chainTimer;

    public ChainLightiningManager(String tag, String animPath, float damage, float delay, int maxBounce){
        this.tag = tag;
        vfxData = VFXData.createAdditiveSpine(animPath);
        this.chainTimer = new Timer(delay);
        this.maxBounces = maxBounce;
        this.damage = damage;
    }

    public void startChain(GameObject target){
        // A new chain is ignored while bolts from the current one are still alive.
        if(bolts.size() > 0) return;
        LightningBolt bolt = lightningBoltPool.obtainBolt(ViewGameplay.playerQuery.getPlayer(), target, tag, vfxData, damage, bounceCount);

        if(bolt != null){
            addBolt(bolt);

            chainTimer.start();
            lastTarget = target;
            hitObjects.add(lastTarget);
            bounceCount++;
        }
    }

    public void update(){

        // bounceCount includes the first bolt, so maxBounces 5 gives the starting bolt plus four
        // chained ones.
        if(chainTimer.tickFrame() && bounceCount < maxBounces && lastTarget != null){
            GameObject closestEnemy = PolygonMap.getInstance().getNearestEnemyAnim(lastTarget, hitObjects);


            if(closestEnemy != null){
                LightningBolt bolt = lightningBoltPool.obtainBolt(lastTarget, closestEnemy, tag, vfxData, damage, bounceCount);

                if(bolt != null){
                    bounceCount++;

                    hitObjects.add(closestEnemy);
                    lastTarget = closestEnemy;

                    addBolt(bolt);

                    // The timer also stops once five bolts are alive together.
                    if(bolts.size() == 5){
                        chainTimer.stop();
                    }

                }
            }

        }

        for(int i = 0; i < bolts.size(); i++){
            bolts.get(i).updateMovement();

            // Removing a bolt shifts the later bolts down, so i steps back to visit the one now at
            // this index.
            if(bolts.get(i).getRemoveOnSteam()){
                bolts.get(i).reset();
                lightningBoltPool.freeBolt(bolts.get(i));
                removeBolt(bolts.get(i));
                i--;
            }
        }

    }

    public void render(PolygonSpriteBatch g, Point point){
        for(int i = 0; i < bolts.size(); i++){
            bolts.get(i).renderSelf(g, point);
        }
    }

    public void addBolt(LightningBolt bolt){
        bolts.add(bolt);
    }
    public void clear(){
        while (bolts.size()>0){
        bolts.get(0).reset();
        lightningBoltPool.freeBolt(bolts.get(0));
        removeBolt(bolts.get(0));

        }
    }
    public void removeBolt(LightningBolt bolt){
        bolts.remove(bolt);

        // Emptying the bolt list ends the chain: the timer stops, the target and hit list are
        // cleared and the bounce count returns to zero.
        if(bolts.size() == 0){
            chainTimer.stop();
            lastTarget = null;
            hitObjects.clear();
            bounceCount = 0;
        }
    }


}

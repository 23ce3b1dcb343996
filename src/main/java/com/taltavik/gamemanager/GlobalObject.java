/*
 * A single global entity that applies map switch events to game-wide systems instead of to itself.
 * Float events can set its draw order and the current camera node's offsets, lerp and maximum
 * scale. String events can change camera nodes and targets, set scroll flags, trigger camera
 * shakes and haptics, or switch enemy despawn blinking. Both kinds of event can queue the warning
 * screen for a named switch. getInstance creates the object lazily, and disposeFields clears the
 * static field so that the next getInstance call builds a fresh one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.NodeConfiguration;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class GlobalObject extends Entity
{

    /**
     * The shared instance, null until getInstance runs and set back to null by disposeFields.
     */
    public static GlobalObject instance = null;

    public GlobalObject(EntityMapInfo info) {
        super(info);
    }

    /**
     * Returns the existing instance and ignores the argument once one exists. With null info it
     * builds a reset EntityMapInfo named after the class and registers the new object through
     * addToList on the polygon map. With given info it only constructs the object and does not
     * call addToList.
     */
    public static GlobalObject getInstance(EntityMapInfo entityMapInfo)
    {
        if(instance == null){
            if(entityMapInfo == null) {
                entityMapInfo = new EntityMapInfo();
                entityMapInfo.reset();
                entityMapInfo.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(entityMapInfo);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),instance,instance.name,entityMapInfo.attributes);
            }
            else {
                instance = new GlobalObject(entityMapInfo);
            }
        }
        return instance;
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateMovement()
    {

    }

    @Override
    public void updateLogic()
    {

    }

    @Override
    public void handleIntEvent(int id)
    {

    }

    @Override
    public void handleAnimationEventData(int id,float frameNo,String data)
    {

    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 info, String apply_property, float value) {
        // "drawOrder" writes the same value to both position.z and sortKey; the camera and warning
        // checks below still run for every property.
        switch (apply_property) {
            case "drawOrder":
                position.z = sortKey = value;
                break;
        }
        // Camera properties are applied only while a current node exists. Each one writes both
        // currentConfig and baseConfig.
        CamNode currentNode= CameraController.getCurrentNode();
        if(currentNode!=null)
        {
            if(apply_property.equalsIgnoreCase("offsetX"))
            {
                currentNode.currentConfig.offsetX=value;
                currentNode.baseConfig.offsetX = value;
            }
            else if(apply_property.equalsIgnoreCase("offsetY"))
            {
                currentNode.currentConfig.offsetY=value;
                currentNode.baseConfig.offsetY = value;
            }
            else if(apply_property.equalsIgnoreCase("lerp"))
            {
                currentNode.currentConfig.lerp=value;
                currentNode.baseConfig.lerp = value;
            }
            else if(apply_property.equalsIgnoreCase("scaleMax"))
            {
                currentNode.currentConfig.scaleMax=value;
                currentNode.baseConfig.scaleMax = value;
            }
        }
        // Any property containing "showWarning" is taken to carry the target switch's entity name
        // after its first 22 characters, so such names must be at least 22 characters long.
        if(apply_property.contains("showWarning")) {
            String newStr = apply_property.substring(22);
            // The entity found under that name is cast to Switch_v2, so it must be a switch or
            // absent.
            Switch_v2 inf = (Switch_v2) PolygonMap.entitiesByName.get(newStr);
            // The warning screen is queued, and it receives the switch through a static field on
            // ScreenWarning.
            ViewGameplay.setPendingScreen(ViewGameplay.warningScreen);

            ScreenWarning.warningSwitch = inf;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos)
    {
        // Rendering this object draws every particle effect managed by ParticleEffectManager.
        ParticleEffectManager.renderAll(g,cameraPos);
    }

    public final void applySpineShake(String shakeData, CamNode currentNode) {
        //shake
        String[] data = shakeData.split("\\*");
        Integer x = PlatformService.hashString(data[0]);
        int repeat = 1;
        if(data.length !=1) {
            repeat = Integer.parseInt(data[1]);
        }
        String id = null;
        // A readable id is built only in debug mode, and only then is currentNode dereferenced;
        // otherwise the id sent is null.
        if(Debug.debugMode) {
            id = currentNode.name+" " + shakeData;
        }

        CameraController.sendGameMessage(x, repeat, id );
    }

    @Override
    public void disposeFields()
    {
        // The singleton is cleared before the base disposal so getInstance will not hand out a
        // disposed object.
        instance=null;
        super.disposeFields();
    }

    @Override
    public void onSwitchMessageString(Switch_v2 info, String apply_property, String value)
    {
        CamNode currentNode = CameraController.getCurrentNode();

        if(currentNode!=null)
        {
            // "setCamNode" and "set" activate the named node starting from the current one; an
            // unknown name does nothing.
            if(apply_property.equalsIgnoreCase("setCamNode") || apply_property.equalsIgnoreCase("set"))
            {
                CamNode nextNode = CameraController.getNodeByName(value);
                if(nextNode!=null)
                {
                    nextNode.activateFrom(CameraController.getCurrentNode());
                }
            }
            else if(apply_property.equalsIgnoreCase("setTargetObject"))
            {

                Entity e = PolygonMap.entitiesByName.get(value);
                // "Player" replaces the map lookup with the live player from the gameplay player
                // query.
                if(value.equals("Player"))
                {
                    e = ViewGameplay.playerQuery.getPlayer();
                }

                CameraController.setTargetEntity(e);

            }
            else if(apply_property.equalsIgnoreCase("isTrapPlayerX"))
            {
                // Only "true", in any case, gives true; any other text gives false.
                currentNode.currentConfig.trapPlayerX = currentNode.baseConfig.trapPlayerX = value.equalsIgnoreCase("true");
            }
            else if(apply_property.equalsIgnoreCase("isTrapPlayerY"))
            {
                currentNode.currentConfig.trapPlayerY = currentNode.baseConfig.trapPlayerY = value.equalsIgnoreCase("true");
            }
            else if(apply_property.equalsIgnoreCase("lockScrollX"))
            {
                // Scroll locks are stored as a byte: 1 for "true" and -1 for anything else.
                currentNode.currentConfig.lockScrollX = currentNode.baseConfig.lockScrollX = (byte)(value.equalsIgnoreCase("true")?1:-1);
            }
            else if(apply_property.equalsIgnoreCase("lockScrollY"))
            {
                currentNode.currentConfig.lockScrollY = currentNode.baseConfig.lockScrollY = (byte)(value.equalsIgnoreCase("true")?1:-1);
            }
            else if(apply_property.equalsIgnoreCase("scrollFunction"))
            {
                // The value is matched case-insensitively against the scroll function names, and
                // the matching index is stored; with no match, both configs stay unchanged.
                for(int i = 0; i < CamNode.scrollFunctionNames.length;i++)
                {
                    if(value.equalsIgnoreCase(CamNode.scrollFunctionNames[i]))
                    {
                        currentNode.currentConfig.scrollFunction = currentNode.baseConfig.scrollFunction = i;
                        break;
                    }
                }
            }
            else if(apply_property.equalsIgnoreCase("spineShake"))
            {
                applySpineShake(value,currentNode);
            }
            else if(apply_property.equalsIgnoreCase("shake"))
            {
                // Seconds are converted to milliseconds. For example, "0.5-2-0.1" gives a duration
                // of 500, a magnitude of 2.0 and an attack time of 100.
                String []shake = Utility.splitByRegex(value,"-"); //format duration-magnify-attackTime
                CameraController.setGameValue((int)(Float.parseFloat(shake[0])*1000), Float.parseFloat(shake[1]), (int)(Float.parseFloat(shake[2])*1000));
            }
            else if(apply_property.equalsIgnoreCase("vibrate")) {
                Game.playHapticFromString(Utility.splitByRegex(value,"-"));
            }
        }
        // Unlike the camera properties, the warning and blink checks run even when no camera node
        // is current.
        if(apply_property.contains("showWarning")) {
            String newStr = apply_property.substring(22);
            Switch_v2 info2 = (Switch_v2) PolygonMap.entitiesByName.get(newStr);
            ViewGameplay.setPendingScreen(ViewGameplay.warningScreen);

            ScreenWarning.warningSwitch = info2;
        }
        else if(apply_property.contains("enemyBlink")) {
            Enemy.setDespawnTimerEnabled(Boolean.parseBoolean(value));
        }
    }
}

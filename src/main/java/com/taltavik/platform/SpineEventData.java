/*
 * Turns the string attributes of Spine animation events into SpineEventData records, each tagged
 * with a Type and a Command that tell the consumer which group of fields to read. The sound and
 * VFX factories also load the assets they refer to while parsing, so the sound or frames exist
 * before the event is used. Parse failures are caught and printed, and the caller then gets either
 * null or a partly filled event, depending on the factory.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {

    /**
     * The command says what to do and the type says which group of fields is filled: SOUND goes
     * with PLAY_SOUND or STOP_SOUND, and VFX goes with SPAWN_VFX or STOP_VFX.
     */
    public  Command command;
    public  com.taltavik.platform.SpineEventData.Type type;

    //VFX Related
    public  VFXData vfxData;
    public  String  boneName;
    public  String  vfxId;
    public  String  slotName;
    public  int     zOffset;
    public  float   angle;
    public  boolean applyAngleToParticle;
    public  boolean useBoneRotation;
    public  boolean flipWithSkeleton;
    public  int     trailTemplateId;

    //Sound Related
    public int     soundId;
    public float   volume;
    /**
     * loop holds the count that createSoundEvent parses (default 1), while loopCount holds the VFX
     * count that createVfxEvent sets.
     */
    public int     loop;
    public int     loopCount;

    //SLOW MOTION Related
    public float slowMotionTimeScale;
    public float slowMotionDuration;
    public float slowMotionTransition;

    /**
     * Reads attribute 0 as the name (trimmed, with spaces turned into underscores), attribute 1 as
     * the loop count and attribute 3 as the volume, and both numbers default to 1. For example,
     * {"door open", "2", "x", "0.5"} gives the id for "door_open", loop 2 and volume 0.5. The
     * event is created only after parsing and loading succeed, so a non-numeric count or an empty
     * array returns null.
     */
    public static com.taltavik.platform.SpineEventData createSoundEvent(String[] eventAttributes, String eventName, Animation ska) {
        com.taltavik.platform.SpineEventData event = null;
        String nSoundName = "";
        try {
            nSoundName = eventAttributes[0].trim().replace(" ", "_");
            int itr = 1;
            int nCount = 1;
            if (eventAttributes.length > 1) {
                nCount = Integer.parseInt(eventAttributes[itr++].trim());
            }
            int nSoundID = PlatformService.getId(nSoundName);
            Debug.log("Loading Sound : " +nSoundName + " from " + eventName+", anim: "+ska);
            SoundManager.loadSound(nSoundID, nSoundName);
            float volume = 1;
            if (eventAttributes.length > 3) {
                volume = Float.parseFloat(eventAttributes[3]);
            }
            event = new com.taltavik.platform.SpineEventData();
            event.type = Type.SOUND;
            event.command = Command.PLAY_SOUND;
            event.volume =   volume;
            event.loop   =   nCount;
            event.soundId =  nSoundID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    public static com.taltavik.platform.SpineEventData createVfxEvent(String[] eventAttributes, String eventName, Animation ska, String path) {
        try {
            com.taltavik.platform.SpineEventData  event = new com.taltavik.platform.SpineEventData();
            event.type = Type.VFX;
            event.command = Command.SPAWN_VFX;

            int itr = 0;
            // The attributes are read in this order: type, path, bone name, an optional draw order,
            // an optional count, an optional angle option, and an optional trail id.
            String type = eventAttributes[itr++];
            String vfxPath = eventAttributes[itr++];
            String vfxName = eventAttributes[itr++];
            String slotName = null;
            int drawOrder = 1;
            if (eventAttributes.length > itr) {
                String drawOrderString = eventAttributes[itr++];
                // An attribute such as drawOrderSlot+hand stores "hand" in slotName and keeps
                // drawOrder at 1.
                if (drawOrderString.contains("drawOrderSlot+")) {
                    slotName = drawOrderString.substring("drawOrderSlot+".length());
                    drawOrder = 1;
                } else {
                    // Otherwise the first nine characters (the length of "drawOrder") are cut off,
                    // whatever they are. So drawOrder+3 leaves "+3" and gives 3, and drawOrder-12
                    // gives -12. Any first character other than '+' is treated as a minus sign.
                    drawOrderString = eventAttributes[itr - 1].substring("drawOrder".length());
                    if (drawOrderString.equals("+1"))
                        drawOrder = 1;
                    else if (drawOrderString.equals("-1"))
                        drawOrder = -1;
                    else {
                        int sign = drawOrderString.charAt(0) == '+' ? 1 : -1;
                        int orderVal = Integer.parseInt(drawOrderString.substring(1, drawOrderString.length()));
                        orderVal *= sign;
                        drawOrder = orderVal;
                    }
                }
            }

            int count = 1;
            boolean usesBone = false;
            boolean boneRotation = false;
            boolean flipBone = false;
            int boneIndex = 0;
            if (eventAttributes.length > itr)
                count = Integer.parseInt(eventAttributes[itr++]);

            if (eventAttributes.length > itr) {
                // boneRotation and boneRotationFlip follow bone rotation, and any other value is
                // parsed as a fixed angle. Each of them sets the angle on the spawned effect.
                if (eventAttributes[itr].equals("boneRotation")) {
                    boneRotation = true;
                    usesBone = true;
                } else if (eventAttributes[itr].equals("boneRotationFlip")) {
                    boneRotation = true;
                    usesBone = true;
                    flipBone = true;
                } else {
                    // A numeric angle is parsed as an int, so a value such as 45.5 throws, and the
                    // whole event comes back null.
                    boneIndex = Integer.parseInt(eventAttributes[itr]);
                    usesBone = true;
                }
                itr++;
            }
            int vfxId = -1;
            if(eventAttributes.length > itr){
                vfxId = PlatformService.getId(eventAttributes[itr++]);
            }
            VFXData vfxData;
            // The type checks use contains, and the first match wins. Any type that matches none
            // of them falls through to kind 1.
            if (type.contains("timelineFX")) {
                // For timelineFX, the effect package is loaded right away, and the event is
                // dropped if loading fails.
                if (isEffectMissing(eventAttributes, eventName, ska, path)) return null; // if effect is missing, return null
                vfxData = VFXData.createFromName(vfxPath, 3);
            } else if (type.contains("trailSprite")) {
                vfxData = VFXData.createFromName(vfxPath, 5);
            } else if (type.contains("additiveSpine")) {
                vfxData = VFXData.createFromName(vfxPath, 2);
            } else if(type.contains("sprite")) {
                if(vfxPath.contains("-")){ //If sprite string contains "-", we will do automatic frame loading.
                    // The range starts at the first '1' in the path, so the range must begin at 1
                    // and the base must contain no '1'. For example, fx/spark1-4 loads fx/spark1
                    // through fx/spark4, then sets the path to fx/spark plus
                    // PlatformService.getRandom(1, 5).
                    String basePath = vfxPath.substring(0, vfxPath.indexOf("1"));
                    String[] fallowUpIntervals = vfxPath.substring(vfxPath.indexOf("1")).split("-");
                    int minimumValue = Integer.parseInt( fallowUpIntervals[0]);
                    int maximumValue = Integer.parseInt( fallowUpIntervals[1]);
                    for (int idx = minimumValue; idx <= maximumValue; idx++){
                        SpriteVFX.loadFrames(basePath + idx);
                    }
                    vfxPath = Utility.normalizePath(basePath + PlatformService.getRandom(minimumValue, maximumValue + 1));
                }else{
                    SpriteVFX.loadFrames( vfxPath);
                    vfxPath = Utility.normalizePath( vfxPath );
                }
                vfxData = VFXData.createFromName(vfxPath, 4);
            } else if (type.contains("gdxParticles")) {
                vfxData = VFXData.createFromName(vfxPath, 6);
            } else
                vfxData = VFXData.createFromName(vfxPath, 1);
            event.boneName = vfxName;
            event.loopCount = count;
            event.zOffset = drawOrder;
            event.slotName = slotName;
            event.vfxData = vfxData;
            // vfxId keeps the normalized path string, and trailTemplateId gets the integer id
            // looked up for it. angle receives the parsed number, and applyAngleToParticle is true
            // whenever the angle attribute was present.
            event.vfxId = vfxPath;
            event.angle = boneIndex;
            event.useBoneRotation = boneRotation;
            event.flipWithSkeleton = flipBone;
            event.applyAngleToParticle = usesBone;
            event.trailTemplateId = vfxId;
            return event;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same space-to-underscore rule as createSoundEvent, so "door open" gets the same
     * getId key as the sound that was played. The getId call sits outside the try, so any
     * exception it throws reaches the caller.
     */
    public static com.taltavik.platform.SpineEventData createStopSoundEvent(String eventName) {
        eventName = eventName.replace(" ", "_");
        com.taltavik.platform.SpineEventData event = null;
        int nSoundID = PlatformService.getId(eventName);
        try {
            event = new com.taltavik.platform.SpineEventData();
            event.type = Type.SOUND;
            event.command = Command.STOP_SOUND;
            event.soundId = nSoundID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Attribute 0 is the time scale, 1 is the duration and 2 is the optional transition, which
     * defaults to 0.2. The event exists before parsing starts, so a bad or missing value still
     * returns it, with every field from the failing one onward left at 0.
     */
    public static com.taltavik.platform.SpineEventData createSlowMotionEvent(String[] eventAttributes) {
        com.taltavik.platform.SpineEventData event = null;
        try {
            event = new com.taltavik.platform.SpineEventData();
            event.command = Command.START_SLOW_MOTION;
            event.type = Type.SLOW_MOTION;
            event.slowMotionTimeScale = Float.parseFloat(eventAttributes[0]);
            event.slowMotionDuration = Float.parseFloat(eventAttributes[1]);
            event.slowMotionTransition = eventAttributes.length > 2 ? Float.parseFloat(eventAttributes[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION,
    }

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION
    }

    /**
     * Acts only when attribute 0 contains timelineFX. Attribute 1 must hold parent/folder, which
     * maps to Images/GameObjects/particleEffects/parent/folder/. A RuntimeException from
     * loadEffect counts as missing and is logged, and an error while logging is ignored so that
     * true is still returned. A path with no slash throws out of this method, and createVfxEvent
     * then returns null.
     */
    public static boolean isEffectMissing(String[] eventAttributes, String eventName, Animation ska, String path) {
        if(eventAttributes[0].contains("timelineFX")) {
            String[] effectNames = eventAttributes[1].split("/");
            String parentFolder = effectNames[0];
            String folderName = effectNames[1];
            String effectPKPath = "Images/GameObjects/particleEffects/" + parentFolder + "/" + folderName + "/";

            try {
                ParticleEffectManager.getInstance().loadEffect(effectPKPath);
            } catch (RuntimeException ex) {
                try {
                    Debug.print("Effect Missing: " + parentFolder + "/" + folderName  + " From  " + (eventName == null ? path : eventName)+", anim: "+ska, (short) 4);
                } catch (Exception e) {}
                return true;
            }
        }

        return false;
    }

    /**
     * Reads attribute 1 as vfxId and attribute 2 as boneName, the same positions createVfxEvent
     * uses for the path and the bone. If they are missing, the event is still returned with those
     * fields null.
     */
    public static com.taltavik.platform.SpineEventData createStopVfxEvent(String[] eventAttributes) {
        com.taltavik.platform.SpineEventData  event = null;
        try {
            event = new com.taltavik.platform.SpineEventData();
            event.command = Command.STOP_VFX;
            event.type = Type.VFX;
            event.vfxId = eventAttributes[1];
            event.boneName = eventAttributes[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

}

/*
 * Fires VFX in timed patterns over the bones of a helper Spine skeleton that is kept at a template
 * bone's world position. When the object is built, bones named A1, A2 and so on through F1, F2 are
 * grouped by their letter. Each animation event the skeleton raises is parsed into a
 * FormationBlastSet, which picks target bones and a delay. playBlasts moves and updates the
 * skeleton, then advances every set's timer and lets it spawn VFX or AdditiveVFX on its targets.
 * blastSets is only ever appended to.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FormationBlasts implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public final Bone template;
    public ArrayList<Bone> groupA,groupB,groupC,groupD,groupE,groupF;
    public ArrayList<FormationBlastSet> blastSets;

    public Entity owner;

    public FormationBlasts(Bone template, SkeletonResources resources, Entity owner) {
        skeleton = new SpineSkeleton(this, resources);
        groupA = loadAnimationList("A", skeleton.skeleton);
        groupB = loadAnimationList("B", skeleton.skeleton);
        groupC = loadAnimationList("C", skeleton.skeleton);
        groupD = loadAnimationList("D", skeleton.skeleton);
        groupE = loadAnimationList("E", skeleton.skeleton);
        groupF = loadAnimationList("F", skeleton.skeleton);
        this.template = template;
        blastSets = new ArrayList<>();
        this.owner = owner;
    }

    /**
     * Only the six single letters "A" to "F" map to a group; any other name returns null.
     */
    public final ArrayList<Bone> getGroupByName(String name) {
        switch (name) {
            case "A":
                return groupA;
            case "B":
                return groupB;
            case "C":
                return groupC;
            case "D":
                return groupD;
            case "E":
                return groupE;
            case "F":
                return groupF;
        }
        return null;
    }

    /**
     * Numbering must run consecutively from 1, because lookup stops at the first missing bone.
     * With A1, A2 and A4 present, the group holds only A1 and A2; with no A1, the list is empty.
     */
    public final ArrayList<Bone> loadAnimationList(String baseName, Skeleton skeletonData){
        ArrayList<Bone> animation = new ArrayList<>();
        Bone bone = skeletonData.findBone(baseName+"1");
        int boneId = 1;
        while(bone != null){
            animation.add(bone);
            bone = skeletonData.findBone(baseName+ ++boneId);
        }
        return animation;
    }

    public void playBlasts() {
        skeleton.skeleton.setX(template.getWorldX());
        skeleton.skeleton.setY(template.getWorldY());
        // Updating the skeleton here can raise animation events, which append new sets before the
        // loop below reads the size.
        skeleton.update();
        for(int i = 0, size = blastSets.size(); i < size; i++){
            FormationBlastSet blastSet = blastSets.get(i);
            // Timers advance by the owner's animationSpeed, so blasts slow down or speed up with
            // the owner.
            if(blastSet.delayTimer.advance(owner.animationSpeed))
                blastSet.trigger();
        }
    }

    @Override
    public void onAnimationEvent(int stateIndex, float loopCount, String name) {
        // The whole configuration is carried in the event name and split on "|".
        String[] configs = Utility.splitByDelimiter(name,"|");
        //Blend mode | VFX ID | Delay [| Loop count [| Loop]] | Bones
        FormationBlastSet blastSet = new FormationBlastSet(configs);
        blastSets.add(blastSet);
    }

    @Override
    public void onAnimationEnd(int stateIndex) {

    }

    @Override
    public void onAnimationLoop(int stateIndex, int loopCount) {

    }

    public void setAnimation(String animName) {
        // "tank4" and "tank2", in any case, leave the current animation running.
        if(animName.equalsIgnoreCase("tank4")) return;
        if(animName.equalsIgnoreCase("tank2")) return;
        skeleton.setAnimationByName(animName, 1);
        skeleton.update();
    }

    private class FormationBlastSet{
        public int blendMode;
        public int vfxId;
        public Timer delayTimer;
        public int loops = 1;
        public boolean loop = false;
        public ArrayList<Bone> targets;
        public int nextIndex = 0;
        public FormationBlastSet(String[] configs) {
            // With four fields the defaults stay (loops 1, loop false). Fields 3 and 4 are read
            // only when there are five or six fields.
            switch (configs.length){
                case 5:
                    loops = Integer.parseInt(configs[3]);
                    break;
                case 6:
                    loop = Boolean.parseBoolean(configs[4]);
                    loops = Integer.parseInt(configs[3]);
                    break;
            }
            // 1 = additive blending, 0 = normal
            blendMode = configs[0].equals("additive")?1:0;
            vfxId = PlatformService.getId(configs[1]);
            // The delay field becomes the timer duration, and trigger also uses it to choose
            // between spawning all targets at once or one at a time.
            delayTimer = new Timer(Float.parseFloat(configs[2]));
            delayTimer.start();
            targets = new ArrayList<>();
            String boneLabel = configs[configs.length-1];
            // A label with a comma or more than one character is read as a list of bone names, and
            // the group is taken from the first name's first letter. For example, "B2,B5" searches
            // group B for B2 and then B5, while a single letter such as "C" takes all of group C.
            if (boneLabel.contains(",") || boneLabel.length() > 1) {
                String[] targetNames = boneLabel.split(",");
                ArrayList<Bone> targetGroup = getGroupByName(String.valueOf(targetNames[0].charAt(0)));
                addTargets(targetGroup, targetNames);
            } else {
                addTargetGroup(boneLabel);
            }
        }

        public final void addTargets(ArrayList<Bone> bones, String[] names){
            for(String name : names){
                for(int i = 0, size = bones.size(); i < size; i++){
                    Bone bone = bones.get(i);
                    // Names are matched exactly against bone data names in the chosen group. A
                    // name that is not found adds nothing, and each name adds at most its first
                    // match.
                    if (bone.getData().getName().equals(name)) {
                        targets.add(bone);
                        break;
                    }
                }
            }
        }

        public final void addTargetGroup(String groupId){
                ArrayList<Bone> bones = getGroupByName(groupId);
            targets.addAll(bones);
        }

        public void trigger() {
            // A delay of 0 spawns on every target at once and stops the timer. Otherwise each
            // trigger spawns on the next target in order and stops the timer after the last, so
            // three targets need three expiries.
            if(delayTimer.getDurationSeconds() == 0){
                nextIndex = targets.size();
                for (int i = 0; i < nextIndex; i++) {
                    spawnVfx(targets.get(i));
                }
                delayTimer.stop();
            }
            else {
                // An empty target list stops the timer without spawning anything.
                if (targets.size() == 0) {
                    delayTimer.stop();
                    return;
                }
                spawnVfx(targets.get(nextIndex));
                nextIndex++;
                if (nextIndex == targets.size()) delayTimer.stop();
            }
        }

        public final void spawnVfx(Bone bone){
            // Scale is the target bone's world X scale times the template's; for example, 0.5 and
            // 2 give 1.0. Blend mode 1 sends the spawn to AdditiveVFX, and any other value sends
            // it to VFX.
            if (blendMode != 1) VFX.spawn(vfxId, bone, loop, loops, bone.getWorldScaleX() * template.getWorldScaleX(), owner);
            else AdditiveVFX.spawn(vfxId, loops, bone.getWorldScaleX() * template.getWorldScaleX(), false, owner, loop, bone);
        }
    }
}

package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base class for a frame, skeleton or model animation. It owns the frames, the skeleton and the
 * model it holds, and dispose releases all three.
 */
public abstract class Animation
{
    public SpriteFrame[][] frames;
    public int currentIndex;
    public int loopCount;

    public int currentAnimationId;
    public Rect bounds;
    public Entity owner;
    public SpineSkeleton skeleton;
    public TimelineFXAnimation timelineFx;
    public Model3D model;

    public void setOffset(float x, float y) {}

    public abstract void play(int animation, boolean diffSkeletan, int loopCount);

    public abstract int getAnimationWidth();

    public abstract void update();

    public abstract int getAnimationHeight();

    public abstract void deallocate();

    public abstract void setState(int s);

    public void updateWithTickThreshold(int tickThreshold) {}

    public void setFlipped(boolean b) {}

    public void setFrames(SpriteFrame[] spriteFrame, int size) {}

    /**
     * The disposing flag stops a second entry while this call is running. owner.disposeFields() may
     * call back into this animation, and the flag makes that inner call return straight away.
     */
    public void dispose()
    {
        if(disposing)
            return;

        disposing = true;
        // The owner is disposed first, so any dispose calls it makes back into this animation find
        // the flag set.
        if(owner!=null)owner.disposeFields();
        owner = null;

        if(frames!=null)
            SpriteFrame.disposeFrameArrays(frames);
        frames = null;

        if(skeleton!=null)
            skeleton.dispose();
        skeleton = null;

        if(model != null)
            model.dispose();
        model = null;
        // The flag is cleared at the end, so a later dispose call runs again. Its null checks make
        // that harmless.
        disposing = false;
    }

    public boolean disposing = false;

    public void setAnimation(int animation, boolean reset, int loopCount)
    {
        play(animation, reset, loopCount);
    }

    /** Width of the current frame or bounding box, as getAnimationWidth returns it. */
    public int getWidth()
    {
        return getAnimationWidth();
    }

    /** Height of the current frame or bounding box, as getAnimationHeight returns it. */
    public int getHeight()
    {
        return getAnimationHeight();
    }

    public void setLoopCount(int loopCount)
    {
        setState(loopCount);
    }

    public void addBitmapFrames(SpriteFrame[] spriteFrame, int size)
    {
        setFrames(spriteFrame, size);
    }

    /** Puts the skeleton back in its setup pose. */
    public void reset()
    {
        if (skeleton != null)
            skeleton.reset();
    }

    public void updateFrame()
    {
        update();
    }

    /** Ends the skeleton's animation and its sounds; the pose stays. */
    public void stop() { if (skeleton != null) { skeleton.stopAllSounds(); skeleton.animationState.clearTracks(); } }
}

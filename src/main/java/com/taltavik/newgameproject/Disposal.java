/*
 * Static helpers dispose the bitmaps held by sprite frames, skipping null arrays, frames and
 * images, and keep a static disposed flag that clearDisposed resets.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class Disposal {
    public static boolean disposed;

    public static void disposeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.dispose();
        }
    }
    public static void clearDisposed(){
        disposed = false;
    }
    public static void noOp(){

    }

    public static void disposeFrames(SpriteFrame[] frames) {
        if( frames != null ) {
            // Null entries are skipped, so a partly filled array is accepted.
            for(int i=0; i<frames.length; i++){
                disposeFrame(frames[i]);
            }
        }
    }

    public static void disposeFrame(SpriteFrame frame) {
        if( frame != null ) {
            if(frame.image != null) {
                disposeBitmap(frame.image);
            }
        }
    }

    public boolean flagged = false;

}

/*
 * Loads a sprite sheet image and a text list of frame rectangles that share one base path, and
 * cuts one Bitmap per listed frame. The list is read with plain string searches, not an XML
 * parser. A first pass counts the tags to size the array, and a second pass walks them in order,
 * reading each attribute. Each frame keeps the shared sheet, its own copied image, and the trim
 * offsets and size; the dispose helpers release both bitmaps of every frame passed in.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame {
    public static ArrayList<Bitmap> framePool = new ArrayList<>();
    public Bitmap sheet;
    public Bitmap image;
    public int offsetX;
    public int offsetY;
    public int trimmedWidth;
    public int trimmedHeight;

    /**
     * A trailing slash is removed so the path names the files themselves, e.g. 'ui/icons/' loads
     * ui/icons.sprites and ui/icons.png.
     */
    public static SpriteFrame[] loadFrames(String path) throws IOException {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        //<spr name="00SS0000" x="4" y="4" w="48" h="47" fx="0" fy="0" fw="48" fh="47" />
        String data = LoadResources.loadString(path + ".sprites");
        int count = 0;
        int searchIndex = 0;
        // Counting starts after the first character
        while (true) {
            searchIndex++;
            searchIndex = data.indexOf( "<spr", searchIndex);
            if (searchIndex == -1) {
                break;
            }
            count++;
        }

        // The second pass restarts from zero, and the counted size bounds the loop, so each parse
        // below expects one complete tag per counted entry.
        SpriteFrame[] frames = new SpriteFrame[count];

        searchIndex = 0;
        Bitmap sheet = new Bitmap(path + ".png");

        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SpriteFrame();
            frames[i].sheet = sheet;

            String frameName;
            int x;
            int y;
            int w;
            int h;

            searchIndex = data.indexOf("<spr", searchIndex);
            // Attributes are read in the fixed order name, x, y, w, h, fx, fy, fw, fh, each search
            // starting after the previous value. The order matters because 'x="' also occurs
            // inside 'fx="' and 'w="' inside 'fw="'. Values must be plain integers, or
            // Integer.parseInt throws NumberFormatException.
            searchIndex = data.indexOf("name=\"", searchIndex) + "name=\"".length();
            int next = data.indexOf("\"", searchIndex);
            frameName = data.substring(searchIndex, next);

            searchIndex = data.indexOf("x=\"", next) + "x=\"".length();
            next = data.indexOf("\"", searchIndex);
            x = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("y=\"", next) + "y=\"".length();
            next = data.indexOf("\"", searchIndex);
            y = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("w=\"", next) + "w=\"".length();
            next = data.indexOf("\"", searchIndex);
            w = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("h=\"", next) + "h=\"".length();
            next = data.indexOf("\"", searchIndex);
            h = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("fx=\"", next) + "fx=\"".length();
            next = data.indexOf("\"", searchIndex);
            frames[i].offsetX = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("fy=\"", next) + "fy=\"".length();
            next = data.indexOf("\"", searchIndex);
            frames[i].offsetY = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("fw=\"", next) + "fw=\"".length();
            next = data.indexOf("\"", searchIndex);
            frames[i].trimmedWidth = Integer.parseInt(data.substring(searchIndex, next));

            searchIndex = data.indexOf("fh=\"", next) + "fh=\"".length();
            next = data.indexOf("\"", searchIndex);
            frames[i].trimmedHeight = Integer.parseInt(data.substring(searchIndex, next));

            // The image copies the w by h region at x, y; fx, fy, fw and fh only set the offset
            // and trimmed size.
            frames[i].image = Bitmap.copyRegion(sheet, x, y, w, h);
            // Set the frame path to the original path + the sprite frame name
            frames[i].image.path = frames[i].image.path + "/" + frameName;
        }
        return frames;
    }

    /**
     * Each element is cast to SpriteFrame, and both of its bitmaps are disposed and cleared;
     * frames from one loadFrames call all reference the same sheet Bitmap.
     */
    public static void disposeFrames(Object[] frames) {
        int i = 0;
        int n = frames.length;
        for (; i < n; i++) {
            SpriteFrame frame = (SpriteFrame) frames[i];
            if (frame.image != null) {
                frame.image.dispose();
                frame.image = null;
            }
            if (frame.sheet != null) {
                frame.sheet.dispose();
                frame.sheet = null;
            }
        }
    }

    /**
     * Applies the same release to every frame of every inner array.
     */
    public static void disposeFrameArrays(Object[][] frameArrays) {
        for (Object[] frames : frameArrays) {
            int i = 0;
            int n = frames.length;
            for (; i < n; i++) {
                SpriteFrame frame = (SpriteFrame) frames[i];
                if (frame.image != null) {
                    frame.image.dispose();
                    frame.image = null;
                }
                if (frame.sheet != null) {
                    frame.sheet.dispose();
                    frame.sheet = null;
                }
            }
        }
    }
}

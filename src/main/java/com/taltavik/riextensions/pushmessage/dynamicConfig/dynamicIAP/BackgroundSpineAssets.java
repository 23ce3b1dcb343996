/*
 * Groups texture, atlas, skeleton and image files with a scale that defaults to 1 and a revision
 * number.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

public class BackgroundSpineAssets
{
    public File textureFile, atlasFile, skeletonFile, imageFile;
    public float scale = 1;
    public int revision;
}

/*
 * Checks SkeletonResources' path helpers, which normalise a folder path and pick the binary or
 * JSON skeleton file inside it. It also reads a small JSON skeleton from a temporary file to
 * confirm that bones, slots and animations load with the loader's scale applied.
 */
package com.taltavik.gamemanager.decorations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SkeletonResourcesTest {

    @Test
    public void folderPathsAreNormalised() {
        assertEquals("Images/GUI/HomePop", SkeletonResources.normalizePath("Images\\GUI\\HomePop"));
        // Leading and trailing slashes are removed here, unlike Utility.normalizePath, which adds
        // both. Backslashes become forward slashes.
        assertEquals("Images/GUI/Tutorial/Scene", SkeletonResources.normalizePath("/Images/GUI/Tutorial/Scene/"));
    }

    @Test
    public void skeletonFileIsBinaryUnlessJson() {
        assertEquals("Images/GUI/x/skeleton.skel", SkeletonResources.skeletonFile("Images/GUI/x/", false));
        // The boolean picks skeleton.json over skeleton.skel, and the folder is normalised first.
        assertEquals("Images/GUI/x/skeleton.json", SkeletonResources.skeletonFile("Images\\GUI\\x", true));
    }

    @Test
    public void jsonSkeletonIsReadWithTheLoaderScale() throws Exception {
        File file = File.createTempFile("skeleton", ".json");
        file.deleteOnExit();
        // One root bone, one child bone at x 100, one slot on the child and an empty idle
        // animation are enough for each lookup below.
        Files.write(file.toPath(), ("{\"skeleton\":{\"spine\":\"3.5.51\"},"
                + "\"bones\":[{\"name\":\"root\"},{\"name\":\"arm\",\"parent\":\"root\",\"x\":100}],"
                + "\"slots\":[{\"name\":\"box\",\"bone\":\"arm\"}],"
                + "\"animations\":{\"idle\":{}}}").getBytes("UTF-8"));

        SkeletonData data = SkeletonResources.readSkeletonData(new TextureAtlas(), new FileHandle(file), 0.5f);
        SkeletonResources resources = new SkeletonResources(new TextureAtlas(), data);

        // The bone's x of 100, read at scale 0.5, comes back as 50.
        assertEquals(50f, resources.skeletonData.findBone("arm").getX(), 0.001f);
        assertNotNull(resources.skeletonData.findAnimation("idle"));
        assertNotNull(resources.skeletonData.findSlot("box"));
    }
}

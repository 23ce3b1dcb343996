/*
 * Polls every 500 ms until folderPath holds skeleton.png, copies it to "<referenceIndex -
 * 1>_ref.png" beside it, waits a second, then spawns an entity from that copy.
 */
package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

import java.io.File;

public class MyTask implements Runnable {
    public String folderPath;
    public DebugEntityEditor editor;

    @Override
    public void run() {
        while (!new File(folderPath + "/skeleton.png").exists()) {
            PlatformService.sleep(500);
        }

        DebugEntityEditor.copyFileSafely(new File(folderPath + "/skeleton.png"), new File(folderPath + "/" + (editor.referenceIndex - 1) + "_ref.png"));
        PlatformService.sleep(1000);
        DebugEntityEditor.createEntityFromPath(new String[]{folderPath + "/" + (editor.referenceIndex - 1) + "_ref.png"});
    }
}

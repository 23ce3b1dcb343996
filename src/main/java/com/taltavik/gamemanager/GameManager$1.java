package com.taltavik.gamemanager;

import b.b.a.f.b.f_2;

import com.taltavik.platform.GameGDX;

public final class GameManager$1 implements Runnable {
    @Override
    public void run() {
        // Runs later, when the Runnable is executed, and replaces the platform's frameBuffer with
        // a new f_2.
        GameGDX.instance.frameBuffer = new f_2();
    }
}

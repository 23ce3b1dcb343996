// The start runner, the only host part: it starts the launcher activity under Robolectric, does what a phone's GL
// thread does (the renderer's surface-created, surface-changed and draw-frame callbacks, 60 a second), passes taps,
// drags and keys to the activity, whose window hands them to the libGDX view as on a 720x1280 phone, and prints the init stage
// and the view shown (and the dialog or panel over it) whenever they change. Commands come from the arguments (then it
// quits) or from standard input (frames run between commands; end of input quits), one a line:
//   tap X Y | drag X1 Y1 X2 Y2 | key NAME (a KeyEvent.KEYCODE_ name: BACK, MENU, DPAD_UP ...) | frames N
//   | until SCREEN [MAX_FRAMES] (runs frames until that screen id is shown) | servers off (stops the stand-ins
//   of the game's servers, which it starts first)
//   | text [WORDS] (typed into the input box of the Android dialog shown, then its OK; no words: only its OK) | quit
// The game is read by reflection so this compiles while the game does not. -Dstart.activity=CLASS starts another
// activity (the launcher by default).
package com.taltavik.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import com.sun.net.httpserver.HttpServer;

import example.assets.BundleServer;
import example.scores.ScoreServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartRunner {
    public static final String LAUNCHER = "com.taltavik.newgameproject.android.AndroidLauncher";
    public static final int WIDTH = 720, HEIGHT = 1280, FRAME_MS = 16;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // The sandbox loads its own copy of this class, so the arguments travel as a property.
        System.setProperty("start.commands", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // a 720x1280 phone
    public static class Run {
        @Test
        public void run() throws Exception {
            StartRunner phone = new StartRunner(System.getProperty("start.activity", LAUNCHER));
            phone.earlierLaunches(Integer.parseInt(System.getProperty("start.earlierLaunches", "0")));
            phone.startServers(new File("stubs/scores.txt"), new File("stubs/assetbundles"));
            BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
            String given = System.getProperty("start.commands", "");
            if (!given.isEmpty()) {
                commands.addAll(java.util.Arrays.asList((given + "\nquit").split("\n")));
            } else {
                Thread reader = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                        for (String line; (line = in.readLine()) != null; ) commands.add(line);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    commands.add("quit");
                }, "stdin");
                reader.setDaemon(true);
                reader.start();
            }
            while (true) {
                String command = commands.poll();
                if (command == null) {
                    phone.frame();
                } else {
                    try {
                        if (!phone.command(command.trim())) break;
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        System.out.println("bad command: " + command);
                    }
                }
                if (phone.activity.isFinishing()) {
                    System.out.println("the activity finished");
                    break;
                }
            }
            System.out.println("quit after frame " + phone.frame);
        }
    }

    public final Activity activity;
    public final GLSurfaceView.Renderer renderer;
    public final GL10 gl;
    public int frame;
    private long nextFrameTime;
    private Object shownView, shownScreen;
    private Object initStage;
    private String shownLine = "";
    private HttpServer servers;
    /** The game's loading thread (GameGDX.loadingThread) last seen after a frame; it may outlive its run's test. */
    private static Thread loading;

    /** Starts the activity (create, start, resume, visible) and brings its GL surface up, as a phone does. */
    public StartRunner(String activityClass) throws Exception {
        // A run before this one in the same JVM may have left its game loading; that thread would go on updating this
        // run's views (GameManager.currentView is static), so this run starts once it has ended, as a new process would.
        if (loading != null) loading.join(120000);
        if (loading != null && loading.isAlive()) throw new IllegalStateException("an earlier run's loading thread did not end");
        com.taltavik.gamemanager.GameManager.currentView = null; // a new process has none; earlier runs leave theirs
        com.taltavik.platform.CloudSyncManager.instance = null; // nor the game's cloud-sync listener
        com.taltavik.newgameproject.views.ViewGameplay.screenChangePending = false; // nor a screen change its gameplay asked for
        com.taltavik.newgameproject.AssetsBundleManager.preloadedBundles = null; // nor the bundles an earlier run's store held
        // The phone's media player plays the game's music files (Robolectric's is told each lasts ten minutes).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        activity = Robolectric.buildActivity(Class.forName(activityClass).asSubclass(Activity.class)).setup().get();
        renderer = (AndroidGraphics) ((AndroidApplication) activity).getGraphics();
        // The renderer asks GL10 only for glGetString (version, vendor, renderer, extensions).
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[]{EGL10.EGL_NONE}, configs, 1, new int[1]);
        renderer.onSurfaceCreated(gl, configs[0]);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        System.out.println("started " + activityClass + ", surface " + WIDTH + "x" + HEIGHT);
        nextFrameTime = System.nanoTime();
    }

    /**
     * Before the first frame: the game's store as that many earlier launches left it (launchCount, which
     * GameManager.onLaunch counts up), so this run is a later launch; 0 leaves a fresh install.
     */
    public void earlierLaunches(int count) {
        if (count <= 0) return;
        Storage.initialize();
        Storage.putString("launchCount", "" + count);
        Storage.flushPending();
    }

    /**
     * The stand-ins of the game's score and asset-bundle servers (stubs/example) on a free loopback port, with
     * the other players' scores and the bundle folders given; the game's "serverHost" setting points at them.
     */
    public void startServers(File scores, File bundles) throws Exception {
        servers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servers.createContext(ScoreServer.PATH, new ScoreServer(scores));
        servers.createContext(BundleServer.PATH, new BundleServer(bundles));
        servers.start();
        Storage.initialize();
        Storage.putString("serverHost", "localhost:" + servers.getAddress().getPort());
        Storage.flushPending();
    }

    /** Runs one command; false on quit. */
    public boolean command(String line) {
        String[] w = line.split("\\s+");
        switch (w[0].toLowerCase()) {
            case "": case "#":
                return true;
            case "quit":
                return false;
            case "frames":
                frames(Integer.parseInt(w[1]));
                return true;
            case "until":
                int screen = Integer.parseInt(w[1]);
                System.out.println(until(screen, w.length > 2 ? Integer.parseInt(w[2]) : 3600)
                        ? "screen " + screen + " shown at frame " + frame : "screen " + screen + " not shown by frame " + frame);
                return true;
            case "tap":
                drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
                return true;
            case "drag":
                drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]), 10);
                return true;
            case "key":
                boolean held = w[w.length - 1].matches("\\d+");
                key(held ? Integer.parseInt(w[w.length - 1]) : 1, java.util.Arrays.copyOfRange(w, 1, held ? w.length - 1 : w.length));
                return true;
            case "servers":
                if (w[1].equals("off") && servers != null) servers.stop(0);
                return true;
            case "text":
                type(line.substring(4).trim());
                return true;
            default:
                System.out.println("unknown command: " + line);
                return true;
        }
    }

    /** One frame as the phone's GL thread runs it, at most 60 a second; the main looper gets the same time. */
    public void frame() {
        long wait = nextFrameTime - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextFrameTime = Math.max(nextFrameTime, System.nanoTime() - FRAME_MS * 1000000L) + FRAME_MS * 1000000L;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        // The game's loop (GameGDX.render) runs an update for each 16 ms its clock shows since its last frame, and counts
        // a gap over 80 ms as one such step; each frame here is one step however late this machine is with it, so frame
        // counts are the game's time.
        if (GameGDX.instance != null) GameGDX.instance.lastFrameTime = 0;
        renderer.onDrawFrame(gl);
        if (GameGDX.instance != null && GameGDX.instance.loadingThread != null) loading = GameGDX.instance.loadingThread;
        frame++;
        report();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Runs n frames, then more (at most 1800) until the game's loading thread has ended: what it builds is ready. */
    public void settle(int n) {
        frames(n);
        for (int i = 0; i < 1800 && loading != null && loading.isAlive(); i++) frame();
    }

    /** Runs frames until the view with that screen id is shown, at most max of them. */
    public boolean until(int screen, int max) {
        for (int i = 0; i < max && !Integer.valueOf(screen).equals(shownScreen); i++) frame();
        return Integer.valueOf(screen).equals(shownScreen);
    }

    /** A finger down at (x1, y1), moved to (x2, y2) over the given frames, then lifted; a tap when steps is 0. */
    public void drag(float x1, float y1, float x2, float y2, int steps) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        for (int i = 1; i <= steps; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frame();
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A key pressed and released: NAME is a KeyEvent.KEYCODE_ name (BACK, MENU, DPAD_CENTER, A ...). */
    public void key(String name) {
        key(1, name);
    }

    /** Keys pressed together, held for that many frames and released together. */
    public void key(int frames, String... names) {
        int[] codes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                codes[i] = KeyEvent.class.getField("KEYCODE_" + names[i].toUpperCase()).getInt(null);
            } catch (ReflectiveOperationException e) {
                System.out.println("unknown key: " + names[i]);
                return;
            }
        }
        long time = SystemClock.uptimeMillis();
        for (int code : codes) activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
        frames(frames);
        for (int code : codes) activity.dispatchKeyEvent(new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        frame();
    }

    /** Types the text (if any) into the input box of the Android dialog shown over the game, then presses its OK. */
    public void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no dialog to type into");
            return;
        }
        System.out.println((text.isEmpty() ? "OK on" : "typed \"" + text + "\" into") + " the dialog \"" + Shadows.shadowOf(dialog).getMessage() + "\"");
        if (!text.isEmpty()) ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    /** The game's GameManager.currentView as printed (class, screenType, sub-screen), "" while there is none. */
    public String shownView() {
        return shownLine;
    }

    public Object shownScreen() {
        return shownScreen;
    }

    private void report() {
        Object stage = staticField("com.taltavik.platform.GameGDX", "initStage");
        if (stage != null && !stage.equals(initStage)) {
            initStage = stage;
            System.out.println("frame " + frame + ": init stage " + stage);
        }
        Object view = staticField("com.taltavik.gamemanager.GameManager", "currentView");
        Object screen = view == null ? null : field(view.getClass(), view, "screenType");
        Object sub = view == null ? null : staticField(view.getClass().getName(), "currentScreen");
        com.taltavik.platform.ArrayList<?> over = view == null ? null : ((GameView) view).guiSubViews;
        Object top = over == null || over.size() == 0 ? null : over.get(over.size() - 1);
        String line = view == null ? "" : view.getClass().getName() + " (screen " + screen + ")"
                + (sub == null ? "" : ", sub-screen " + field(sub.getClass(), sub, "screenId"))
                + (top == null ? "" : ", over it " + top.getClass().getSimpleName() + " (screen " + ((GameView) top).screenType + ")");
        if (view != shownView || !line.equals(shownLine)) {
            shownView = view;
            shownScreen = screen;
            shownLine = line;
            System.out.println("frame " + frame + ": view " + (view == null ? "none" : line));
        }
    }

    private Object staticField(String className, String name) {
        try {
            return field(Class.forName(className, false, activity.getClassLoader()), null, name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object field(Class<?> type, Object owner, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}

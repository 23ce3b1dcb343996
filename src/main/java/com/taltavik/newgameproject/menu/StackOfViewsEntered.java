/*
 * A static stack of view ids: recordTransition pushes and pops it, and getPreviousView and goBack
 * read it.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

/**
 * The views the player went through, newest last, so a back button returns to the view it came
 * from. Game.transitionToView records every move: a move to the view on top of the stack is a
 * return and takes it off; any other move puts the view left on the stack. The splash (516) and
 * the download view (999) are never returned to. The menu and gameplay clear the stack, since
 * back from them has nothing to return to; back on an empty stack goes home (505).
 */
public class StackOfViewsEntered {
    public static final int HOME_VIEW = 505;
    public static ArrayList<Integer> views = new ArrayList<>();

    public static void init() {
        // Replaces the list with a new object, whereas clear empties the existing one.
        views = new ArrayList<>();
    }

    public static void clear() {
        views.clear();
    }

    public static void reset() {
        clear();
    }

    public static void recordTransition(int fromView, int toView) {
        // The top matches the destination, so this is a back move and the entry is popped instead
        // of pushed. For example, going 510 to 512 gives [510]; going back to 510 then empties the
        // stack.
        if (views.size() > 0 && views.get(views.size() - 1) == toView) {
            views.removeAt(views.size() - 1);
            return;
        }
        // Staying on the same view, or leaving 516 or 999, pushes nothing, so back never lands on
        // those views.
        if (fromView == toView || fromView == 516 || fromView == 999) {
            return;
        }
        views.add(fromView);
    }

    /** The view back leads to, or -1 when none was entered. */
    public static int getPreviousView() {
        if (views.size() == 0) return -1;
        return views.get(views.size() - 1);
    }

    public static void goBack() {
        int previous = getPreviousView();
        // The top is only read here. It is removed when the transition records this move and the
        // destination matches the top.
        Game.transitionToView(previous == -1 ? HOME_VIEW : previous);
    }

    public static int size() {
        return views.size();
    }
}

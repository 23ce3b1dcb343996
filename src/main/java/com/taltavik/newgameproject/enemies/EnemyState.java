package com.taltavik.newgameproject.enemies;

public abstract class EnemyState extends State {

    public Enemy enemy;
    public boolean exiting;

    /**
     * Releases the owning enemy and then runs the base exit; guarded against re-entry.
     */
    @Override
    public void exit() {
        // disposeFields may call back into exit, so the flag stops a second pass from disposing the
        // enemy twice.
        if (exiting)
            return;
        exiting = true;
        if (enemy != null)
            enemy.disposeFields();
        // The reference is cleared before the base exit runs, so it never sees the disposed enemy.
        this.enemy = null;
        super.exit();
        exiting = false;
    }

    @Override
    public String toString() {
        return (EnemyState.class.getSimpleName());
    }

}

/*
 * Builds the progress spinner shared through AndroidLauncher.progressSpinner, along with the
 * layout params that showProgressSpinner later fills with margins and uses to add it to the root
 * layout. createSpinner has to run before those show and hide calls, since they read both static
 * fields.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner {

    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout rootLayout, Context context) {
        AndroidLauncher.progressSpinner = new ProgressBar(context);
        AndroidLauncher.progressSpinner.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
        // Wrap-content size lets measure() report the drawable's natural size, which
        // showProgressSpinner halves to centre it.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Replaces the default indeterminate drawable with a circular one that sweeps at speed 1
        // with stroke width 12.
        AndroidLauncher.progressSpinner.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context)
                .sweepSpeed(1f).strokeWidth(12f).build());
    }
}

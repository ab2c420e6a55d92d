/*
 * Runs several view animations one after another by making each animation's end callback start the
 * next, and starts the first one at once.
 */
package com.taldetor.android.numbers.animation;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationUtils {

    private AnimationUtils() { /* Private default constructor */ }

    public static void startAnimationChain(final View view, final Animation... animations) {
        Animation previousAnimation = null;
        for (Animation animation : animations) {
            // Keeping each end state stops the view snapping back between steps.
            animation.setFillAfter(true);
            if (previousAnimation != null) {
                // Replaces any listener already set on the previous animation; the last
                // animation's listener is left untouched.
                previousAnimation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation ended) {
                        view.startAnimation(animation);
                    }
                });
            }
            previousAnimation = animation;
        }
        // Needs at least one animation; an empty list throws ArrayIndexOutOfBoundsException.
        view.startAnimation(animations[0]);
    }
}

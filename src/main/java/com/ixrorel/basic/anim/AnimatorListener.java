/*
 * Empty implementations of all four Animator.AnimatorListener callbacks, so a subclass overrides
 * only the ones it needs.
 */
package com.ixrorel.basic.anim;

import android.animation.Animator;

/**
 * Animator.AnimatorListener 的空实现，按需重写
 */
public class AnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

/*
 * Runs a fling on the wheel. Each run shifts wheelView.totalScrollY by a step taken from the
 * current velocity, slows the velocity by 20 and sends message 1000 to the wheel's handler, until
 * the speed drops low enough to stop. A non-looping wheel is held between its first and last items
 * and bounces back from them.
 */
package com.ixrorel.app.library.view.wheelview;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {
    final float velocityY;
    final WheelView wheelView;
    /**
     * Integer.MAX_VALUE marks that the first run has not yet clamped velocityY into the range
     * -2000 to 2000.
     */
    float currentVelocity;//当前的速度

    InertiaTimerTask(WheelView wheelView, float velocityY) {
        this.wheelView = wheelView;
        this.velocityY = velocityY;
        this.currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        // At a speed of 20 or below, the task calls cancelFuture and sends 2000 to the handler
        // instead of moving.
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(2000);
            return;
        }
        // The step is a hundredth of the velocity: 2000 moves 20 units and 1000 moves 10.
        int dy = (int) ((currentVelocity * 10F) / 1000F);
        wheelView.totalScrollY -= dy;
        if (!wheelView.isLoop) {
            float itemHeightOuter = wheelView.itemHeightOuter;
            float top = (-wheelView.initPosition) * itemHeightOuter;
            float bottom = (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeightOuter;
            if (wheelView.totalScrollY <= (int) top) {
                // The bounds are -initPosition and size-1-initPosition items. Hitting one sets the
                // speed to 40 pointing away from it, which decays to 20 so that the next run
                // stops.
                currentVelocity = 40F;
                wheelView.totalScrollY = (int) top;
            } else if (wheelView.totalScrollY >= (int) bottom) {
                wheelView.totalScrollY = (int) bottom;
                currentVelocity = -40F;
            }
        }
        if (currentVelocity < 0.0F) {
            currentVelocity += 20F;
        } else {
            currentVelocity -= 20F;
        }
        wheelView.handler.sendEmptyMessage(1000);
    }
}

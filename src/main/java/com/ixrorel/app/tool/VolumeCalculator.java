/*
 * Smooths frame volumes between reads: add() averages each value with the running one, and
 * getVolume() returns and resets it while keeping the last non-zero reading. Example: add(4) then
 * add(8) gives 6, and adding a zero resets the average.
 */
package com.ixrorel.app.tool;

public class VolumeCalculator {

    private float showVolume = 0;

    private float oldVolume = 0;

    public void add(float volume) {
        synchronized (VolumeCalculator.this) {

            showVolume = showVolume == 0 || volume == 0 ? volume : (showVolume + volume) / 2;
        }
    }

    public float getVolume() {
        synchronized (VolumeCalculator.this) {
            oldVolume = showVolume == 0 ? oldVolume : showVolume;
            showVolume = 0;
            return oldVolume;
        }
    }

}

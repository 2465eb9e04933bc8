/*
 * Playback speed of the recorded (human voice) Bible audio played through StarrySky. The speed is
 * kept in PersonPre as a slider value from 0 to 275 (NumSetUtils.speedChange turns it into a rate
 * from 0.25x to 3.0x): setSpeed stores it, changeSpeed applies the stored value to the player, and
 * getButtonProress snaps a value stepped by the plus and minus buttons onto the slider's ticks.
 */
package com.calmenia.biblevip.voice;

import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.lzx.starrysky.StarrySky;

public class StarrSkyTools {

    public static void setSpeed(int speed) {
        PersonPre.savePersonSpeed(speed);
    }

    public static void changeSpeed() {
        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
    }

    /**
     * Returns the tick of NumSetUtils.speedPoint nearest to progress, so 105 gives 100, and values
     * outside the slider give its first or last tick.
     */
    public static int getButtonProress(int progress) {
        int[] points = NumSetUtils.speedPoint();
        int best = points[0];
        for (int point : points) {
            if (Math.abs(point - progress) < Math.abs(best - progress)) {
                best = point;
            }
        }
        return best;
    }
}

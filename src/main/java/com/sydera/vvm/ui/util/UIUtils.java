/*
 * Static helpers: one sets a play icon from the stored default audio setting, and the other
 * formats a count of seconds as a clock string.
 */
package com.sydera.vvm.ui.util;

import android.widget.ImageView;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.storage.SettingsSharedPref;

/*
This class contains UI utility methods that can get used across multiple activities
 */
public class UIUtils {
    private static final GenericLogger logger = GenericLogger.getLogger(UIUtils.class);

    //Change the audio icon depending on the default audio preference (speaker or headphone)
    public static void setSpeakerIcon(ImageView imgViewPlay, int resPlayLight, int resPlayDark ) {
        SettingsSharedPref settingsSharedPref = new SettingsSharedPref();
        String defaultAudio = settingsSharedPref.getDefaultAudio();
        // A stored value of "0" selects resPlayLight and is logged as speaker; any other value
        // selects resPlayDark.
        if (defaultAudio.equals("0")) {
            logger.d("Audio preference is set to speaker");

            imgViewPlay.setImageResource(resPlayLight);
        } else {
            logger.d("Audio preference is set to headphone");
            imgViewPlay.setImageResource(resPlayDark);
        }
    }

    /**
     * Splits count seconds into hours, minutes and seconds. Minutes and seconds are always padded
     * to two digits, and hours appear only when nonzero, padded below 10. For example, 3725 gives
     * min 62 and sec 5, then hour 1 and min 2, so the result is "01:02:05"; 125 gives "02:05";
     * 36000 gives "10:00:00".
     */
    public static String timeConversion(int count) {
        int secforMin = 60;
        int minforHour = 60;

        String seconds, minutes, hours;
        int sec;
        int min;
        int hour;

        min = count / secforMin;
        sec = count - min * secforMin;
        hour = min / minforHour;
        min = min - hour * minforHour;

        if (sec > 9) {
            seconds = Integer.toString(sec);
        } else {
            seconds = "0" + Integer.toString(sec);
        }
        if (min > 9) {
            minutes = Integer.toString(min);
        } else {
            minutes = "0" + Integer.toString(min);
        }

        if (hour > 9) {
            hours = Integer.toString(hour) + ":";
        } else if (hour > 0) {
            hours = "0" + Integer.toString(hour) + ":";
        } else {
            hours = "";
        }
        return hours + minutes + ":" + seconds;
    }
}

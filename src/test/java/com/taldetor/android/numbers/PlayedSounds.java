/*
 * Reaches into SoundManager by reflection. It clears the static mInstance between tests, and it
 * reads the private mSoundPool so that Robolectric's shadow can tell which raw resources were
 * played.
 */
package com.taldetor.android.numbers;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** What the app's SoundManager has played, read from Robolectric's SoundPool shadow. */
public final class PlayedSounds {
    private PlayedSounds() {}

    /** Drops the SoundManager of an earlier test, so that each test starts with its own. */
    public static void reset() throws Exception {
        // mInstance is static, so the field is set with a null target.
        field("mInstance").set(null, null);
    }

    public static boolean played(String name) throws Exception {
        // Looks the name up as a field of R.raw to get its resource id; an unknown name throws
        // NoSuchFieldException.
        return pool().wasResourcePlayed(R.raw.class.getField(name).getInt(null));
    }

    /** Whether one of prefix1 .. prefix<count> was played. */
    public static boolean playedAny(String prefix, int count) throws Exception {
        // Example: playedAny("correct", 13) checks correct1 to correct13; a count of 0 gives
        // false.
        for (int i = 1; i <= count; i++) {
            if (played(prefix + i)) {
                return true;
            }
        }
        return false;
    }

    public static void clear() throws Exception {
        pool().clearPlayed();
    }

    private static ShadowSoundPool pool() throws Exception {
        // Right after reset, this getInstance builds a new manager whose pool has played nothing
        // yet.
        SoundManager manager = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        return shadowOf((SoundPool) field("mSoundPool").get(manager));
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

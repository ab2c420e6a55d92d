/*
 * Loads short sound clips into a SoundPool and plays them by string key, finding each key's raw
 * resource by reflection. One shared instance is built on the first getInstance call, loading the
 * fixed effect and prompt clips; loadNumberSounds then unloads the last language's number clips
 * and loads numbers 1 to 20 for the given language.
 */
package com.taldetor.android.numbers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SoundManager {
	private static final int MAX_NUMBER = 20;
	private static final Random RANDOM = new Random();

	private static SoundManager mInstance;
	private Context mContext;
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundPoolMap = new HashMap<String, Integer>();
	private Set<String> mLangKeys = new HashSet<String>();

	private SoundManager(Context context) {
		this.mContext = context;
		// Up to 4 clips can play at once, on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Correct answer
		for (int i = 1; i <= 13; i++) {
			addSound("correct" + i);
		}

		// Incorrect answer
		for (int i = 1; i <= 8; i++) {
			addSound("incorrect" + i);
		}

		addSound("falling");
		addSound("magic_bell");
		addSound("wind");
		addSound("drip");
		addSound("lightning_bolt");
		addSound("bite_into_apple");
		addSound("countflowers");
		addSound("findlargest");
		addSound("findsmallest");
		addSound("findsolution");
		addSound("findmatch");
		addSound("addapples");
		addSound("shake_the_phone");
	}

	public static SoundManager getInstance(Context context) {
		// Only the context from the first call is kept; later contexts are ignored.
		if (mInstance == null) mInstance = new SoundManager(context);
		return mInstance;
	}

	public void loadNumberSounds(String lang) {
		unloadPreviousLanguage();
		for (int i = 1; i <= MAX_NUMBER; i++) {
			// For lang "en" and i 7 the key, and the resource name, is "en_7".
			String key = lang + "_" + i;
			addSound(key);
			mLangKeys.add(key);
		}
	}

	private void unloadPreviousLanguage() {
		for (String key : mLangKeys) mSoundPool.unload(mSoundPoolMap.get(key));
		mLangKeys.clear();
	}

	private void addSound(String key, int soundId) {
		mSoundPoolMap.put(key, mSoundPool.load(mContext, soundId, 1));
	}

	// Resolves the raw resource id by field name
	private void addSound(String key) {
		try {
			// A key with no matching R.raw field throws, which is rethrown unchecked.
			Field field = R.raw.class.getField(key);
			int soundId = field.getInt(null);
			addSound(key, soundId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void playSound(String key) {
		try {
			// An unknown key maps to null, and unboxing it throws NullPointerException, which is
			// swallowed so nothing plays.
			mSoundPool.play(mSoundPoolMap.get(key), 0.99f, 0.99f, 1, 0, 1f);
		} catch (NullPointerException e) {}
	}

	public void playCorrectAnswer() {
		if (!mContext.getString(R.string.language_default_value).equals("en")) {
			playSound("correct1");
		} else {
			// nextInt(12) gives 0 to 11, so this picks correct2 to correct13.
			playSound("correct" + (RANDOM.nextInt(12) + 2));
		}
	}

	public void playIncorrectAnswer() {
		if (!mContext.getString(R.string.language_default_value).equals("en")) {
			playSound("incorrect1");
		} else {
			// nextInt(7) plus 2 picks incorrect2 to incorrect8.
			playSound("incorrect" + (RANDOM.nextInt(7) + 2));
		}
	}

}

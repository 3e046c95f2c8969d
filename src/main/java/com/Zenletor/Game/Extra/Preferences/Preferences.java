package com.Zenletor.Game.Extra.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's SharedPreferences for Integer, Long, Float, Boolean and String values.
 * A missing entry reads as the key's default; setting null removes the entry.
 */
public class Preferences {

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences("CloudPlayer", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Key<T> key) {
		Object value = preferences.getAll().get(key.name);
		return value == null ? key.defaultValue : (T) value;
	}

	public <T> void set(Key<T> key, T value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null)
			editor.remove(key.name);
		else if (value instanceof Integer)
			editor.putInt(key.name, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key.name, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key.name, (Float) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key.name, (Boolean) value);
		else
			editor.putString(key.name, value.toString());
		editor.apply();
	}
}

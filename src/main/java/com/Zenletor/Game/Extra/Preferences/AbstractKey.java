package com.Zenletor.Game.Extra.Preferences;

/**
 * A named preference with a default value. T is the value type and K the key's own type.
 */
public abstract class AbstractKey<T, K extends AbstractKey<T, K>> {
	public final String name;
	public final T defaultValue;

	protected AbstractKey(String name, T defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}
}

// Stand-in for Bukkit's ConfigurationSection: values under dotted paths in nested maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {
	protected Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/** Sets the value, making the sections on the way; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	/** The keys of this section itself; deep keys are not used here. */
	public Set<String> getKeys(boolean deep) { return map.keySet(); }
	/**
	 * This stub has no default values, so contains and isSet always agree; in Bukkit, contains
	 * also counts a value found only among the defaults.
	 */
	public boolean contains(String path) { return get(path) != null; }
	public boolean isSet(String path) { return get(path) != null; }
	public String getString(String path) { return Objects.toString(get(path), null); }
	public int getInt(String path) { return get(path) instanceof Number number ? number.intValue() : 0; }
	public double getDouble(String path) { return get(path) instanceof Number number ? number.doubleValue() : 0; }
	public boolean getBoolean(String path) { return getBoolean(path, false); }
	public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
	}
}

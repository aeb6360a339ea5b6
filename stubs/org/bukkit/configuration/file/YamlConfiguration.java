// Stand-in for Bukkit's YamlConfiguration, on snakeyaml: loads and saves in UTF-8, every key as a
// string (a key written as 1: comes back as "1").
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

	public YamlConfiguration() {
		super(new LinkedHashMap<>());
	}

	/** An empty configuration when the file can't be read. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration yml = new YamlConfiguration();
		// A YAML syntax error throws here; Bukkit logs it and returns an empty configuration.
		if (new Yaml().load(reader) instanceof Map<?, ?> map) {
			yml.map = withStringKeys(map);
		}
		return yml;
	}

	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> section ? withStringKeys(section) : value);
		}
		return result;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}
}

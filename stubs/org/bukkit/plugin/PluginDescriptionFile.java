// Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml says of the plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final YamlConfiguration yml;

	public PluginDescriptionFile(InputStream in) {
		this.yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public String getName() { return yml.getString("name"); }
	public String getVersion() { return yml.getString("version"); }
	public String getWebsite() { return yml.getString("website"); }
	public String getMain() { return yml.getString("main"); }
	/**
	 * Only "author" is read; Bukkit also reads "authors".
	 */
	public List<String> getAuthors() { return List.of(yml.getString("author")); }
	public Set<String> getCommands() { return yml.getConfigurationSection("commands").getKeys(false); }
}

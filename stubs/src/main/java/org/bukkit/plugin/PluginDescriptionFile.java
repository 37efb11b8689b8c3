// Stand-in for the Bukkit API's reading of a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name;
	private final String main;

	public PluginDescriptionFile(InputStream pluginYml) {
		Map<String, Object> values = new Yaml().load(pluginYml);
		// A missing name or main becomes the string "null" here, where Bukkit rejects the file.
		name = String.valueOf(values.get("name"));
		main = String.valueOf(values.get("main"));
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}
}

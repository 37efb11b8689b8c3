// Stand-in for the Bukkit API's configuration in a YAML file, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				Map<String, Object> values = yaml().load(Files.readString(file.toPath()));
				if (values != null) {
					config.root = values;
				}
			}
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e);
		}
		return config;
	}

	@Override
	public String saveToString() {
		return yaml().dump(root);
	}

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}
}

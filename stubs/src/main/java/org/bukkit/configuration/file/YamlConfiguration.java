// Server stand-in (stubs/).
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    /** Set at once where nothing is set: the callers here always copy defaults. */
    public void addDefault(String path, Object value) { set(path, isSet(path) ? get(path) : value); }

    @Override
    public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        return header + new Yaml(dumper).dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        try {
            Map<?, ?> loaded = new Yaml().load(contents);
            values.clear();
            if (loaded != null) {
                loaded.forEach((key, value) -> values.put(String.valueOf(key), value));
            }
        } catch (RuntimeException exception) {
            throw new InvalidConfigurationException(exception.toString());
        }
    }

    /** A missing file gives an empty configuration; an unreadable one is logged and gives one too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (NoSuchFileException ignored) {
            // Nothing saved yet.
        } catch (Exception exception) {
            Logger.getGlobal().warning("Cannot load " + file + ": " + exception);
        }
        return configuration;
    }
}

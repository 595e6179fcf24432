// Server stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.NoSuchFileException;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfigurationOptions options() { return new YamlConfigurationOptions(); }

    /** Set at once where unset: the callers here always copy defaults. */
    public void addDefault(String path, Object value) { set(path, isSet(path) ? get(path) : value); }

    /** A missing or unreadable file gives an empty configuration, the latter with a warning. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (NoSuchFileException ignored) {
            // Nothing saved yet.
        } catch (Exception exception) {
            System.err.println("Cannot load " + file + ": " + exception);
        }
        return configuration;
    }
}

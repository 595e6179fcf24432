// Server stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.NoSuchFileException;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfigurationOptions options() { return new YamlConfigurationOptions(); }

    /** Set at once where unset: the callers here always copy defaults. */
    public void addDefault(String path, Object value) { set(path, isSet(path) ? get(path) : value); }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (NoSuchFileException nothingSavedYet) {
            // An empty configuration, as on a real server.
        } catch (Exception exception) {
            System.err.println("Cannot load " + file + ": " + exception);
        }
        return configuration;
    }
}

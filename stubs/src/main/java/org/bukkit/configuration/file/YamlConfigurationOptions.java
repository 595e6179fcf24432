// Server stand-in: bStats calls these; nothing reads what they set.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    public YamlConfigurationOptions header(String value) { return this; }
    public YamlConfigurationOptions copyDefaults(boolean value) { return this; }
}

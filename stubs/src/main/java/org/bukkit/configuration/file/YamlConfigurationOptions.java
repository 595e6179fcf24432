// Server stand-in (stubs/).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header;

    public YamlConfigurationOptions header(String value) { header = value; return this; }
    public YamlConfigurationOptions copyDefaults(boolean value) { return this; }
}

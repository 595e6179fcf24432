// Server stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;

public abstract class FileConfiguration {
    /**
     * getKeys hands out this map's live key set; Bukkit returns a copy.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        for (int index = 0; index < keys.length - 1; index++) {
            map = (Map<String, Object>) map.compute(keys[index], (key, old) -> old instanceof Map ? old : new LinkedHashMap<>());
        }
        map.compute(keys[keys.length - 1], (key, old) -> value);
    }

    public boolean isSet(String path) { return get(path) != null; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return isSet(path) ? get(path).toString() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean ? (Boolean) get(path) : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number ? ((Number) get(path)).intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number ? ((Number) get(path)).longValue() : def; }

    /** Top-level keys: nothing here asks for deep ones. */
    public Set<String> getKeys(boolean deep) { return values.keySet(); }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try {
            Map<?, ?> loaded = new Yaml().load(Files.readString(file.toPath()));
            values.clear();
            if (loaded != null) {
                // Only top-level keys become strings and none are split on dots, while Bukkit
                // nests a dotted key and turns nested keys into strings.
                loaded.forEach((key, value) -> values.put(String.valueOf(key), value));
            }
        } catch (RuntimeException exception) {
            throw new InvalidConfigurationException(exception.toString());
        }
    }
}

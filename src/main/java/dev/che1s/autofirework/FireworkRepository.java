package dev.che1s.autofirework;

import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the fireworks in fireworks.yml, one top-level section a firework under its config key.
 */
public final class FireworkRepository {

    public enum LoadStatus {
        SUCCESS,
        FAILED
    }

    public static final class LoadResult {
        private final LoadStatus status;
        private final List<AFFirework> fireworks;
        private final int skippedEntries;

        private LoadResult(LoadStatus status, List<AFFirework> fireworks, int skippedEntries) {
            this.status = status;
            this.fireworks = fireworks;
            this.skippedEntries = skippedEntries;
        }

        public LoadStatus getStatus() {
            return status;
        }

        public List<AFFirework> getFireworks() {
            return fireworks;
        }

        public int getSkippedEntries() {
            return skippedEntries;
        }
    }

    private final Logger logger;
    private final File file;

    public FireworkRepository(JavaPlugin plugin) {
        this.logger = plugin.getLogger();
        this.file = new File(plugin.getDataFolder(), "fireworks.yml");
    }

    /**
     * A bad entry is logged and skipped and the rest still load; FAILED only when the file itself
     * cannot be read.
     */
    public LoadResult load(long minimumIntervalTicks) {
        YamlConfiguration configuration = read();
        List<AFFirework> fireworks = new ArrayList<>();
        if (configuration == null) {
            return new LoadResult(LoadStatus.FAILED, fireworks, 0);
        }

        int skipped = 0;
        for (String key : configuration.getKeys(false)) {
            try {
                fireworks.add(parse(configuration, key, minimumIntervalTicks));
            } catch (IllegalArgumentException | NullPointerException exception) {
                skipped++;
                logger.warning("Skipping firework '" + key + "': " + exception.getMessage());
            }
        }
        return new LoadResult(LoadStatus.SUCCESS, fireworks, skipped);
    }

    /**
     * Reads the file as it is now and sets only this section, so hand edits stay.
     */
    public boolean save(AFFirework firework) {
        YamlConfiguration configuration = read();
        if (configuration == null) {
            return false;
        }
        String key = firework.getConfigKey() + ".";
        FireworkLocation location = firework.getLocation();
        configuration.set(key + "world", location.getWorldName());
        configuration.set(key + "x", location.getX());
        configuration.set(key + "y", location.getY());
        configuration.set(key + "z", location.getZ());
        configuration.set(key + "interval-ticks", firework.getDelayTicks());
        configuration.set(key + "power", firework.getPower());
        return write(configuration);
    }

    public boolean delete(String configKey) {
        YamlConfiguration configuration = read();
        if (configuration == null) {
            return false;
        }
        configuration.set(configKey, null);
        return write(configuration);
    }

    /**
     * The name is the normalized key; the key keeps its spelling so the section can be found again.
     */
    private AFFirework parse(YamlConfiguration configuration, String key, long minimumIntervalTicks) {
        String name = FireworkName.normalize(key);
        if (!FireworkName.isValid(name)) {
            throw new IllegalArgumentException("invalid name");
        }
        long interval = number(configuration, key, "interval-ticks").longValue();
        if (interval < minimumIntervalTicks) {
            logger.warning("Raising the interval of firework '" + key + "' to " + minimumIntervalTicks + " ticks");
            interval = minimumIntervalTicks;
        }
        FireworkLocation location = new FireworkLocation(
                Objects.requireNonNull(configuration.getString(key + ".world"), "missing world"),
                number(configuration, key, "x").doubleValue(),
                number(configuration, key, "y").doubleValue(),
                number(configuration, key, "z").doubleValue()
        );
        return new AFFirework(name, key, interval, number(configuration, key, "power").intValue(), location);
    }

    private static Number number(YamlConfiguration configuration, String key, String field) {
        Object value = configuration.get(key + "." + field);
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException("missing or non-numeric " + field);
        }
        return (Number) value;
    }

    /**
     * No file reads as empty; null, logged, when the file cannot be read or is not YAML.
     */
    private YamlConfiguration read() {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            if (file.exists()) {
                configuration.load(file);
            }
            return configuration;
        } catch (IOException | InvalidConfigurationException exception) {
            logger.severe("Could not read " + file.getName() + ": " + exception.getMessage());
            return null;
        }
    }

    private boolean write(YamlConfiguration configuration) {
        try {
            configuration.save(file);
            return true;
        } catch (IOException exception) {
            logger.severe("Could not write " + file.getName() + ": " + exception.getMessage());
            return false;
        }
    }
}

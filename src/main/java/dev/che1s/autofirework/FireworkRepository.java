/*
 * Reads and writes the plug-in's fireworks file, where each top-level key is one firework with
 * world, x, y, z, interval-ticks and power fields. load turns every section into an AFFirework
 * through parse, skipping and counting the ones that fail, and only an unreadable file makes it
 * report FAILED. save and delete both go through update, which reads the file from disk, applies
 * one change and writes it back, so no copy is cached between calls.
 */
package dev.che1s.autofirework;

import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the fireworks in fireworks.yml, a top-level section each.
 */
public final class FireworkRepository {

    /**
     * FAILED means the file itself could not be read; bad entries alone still give SUCCESS with a
     * skip count.
     */
    public enum LoadStatus {
        SUCCESS,
        FAILED
    }

    public static final class LoadResult {
        private final LoadStatus status;
        private final List<AFFirework> fireworks;
        /**
         * Number of top-level keys that failed to parse; 0 when the status is FAILED.
         */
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
     * An interval below minimumIntervalTicks is raised to it rather than rejected.
     */
    public LoadResult load(long minimumIntervalTicks) {
        YamlConfiguration configuration = read();
        List<AFFirework> fireworks = new ArrayList<>();
        if (configuration == null) {
            // An empty list rather than null, so callers can read the result the same way for both
            // statuses.
            return new LoadResult(LoadStatus.FAILED, fireworks, 0);
        }
        int skipped = 0;
        for (String key : configuration.getKeys(false)) {
            try {
                fireworks.add(parse(configuration, key, minimumIntervalTicks));
            } catch (IllegalArgumentException | NullPointerException | ClassCastException exception) {
                skipped++;
                logger.warning("Skipping firework '" + key + "': " + exception.getMessage());
            }
        }
        return new LoadResult(LoadStatus.SUCCESS, fireworks, skipped);
    }

    public boolean save(AFFirework firework) {
        // The trailing dot makes each set below address a field inside the firework's section,
        // e.g. show.world.
        String key = firework.getConfigKey() + ".";
        FireworkLocation location = firework.getLocation();
        return update(configuration -> {
            configuration.set(key + "world", location.getWorldName());
            configuration.set(key + "x", location.getX());
            configuration.set(key + "y", location.getY());
            configuration.set(key + "z", location.getZ());
            configuration.set(key + "interval-ticks", firework.getDelayTicks());
            configuration.set(key + "power", firework.getPower());
        });
    }

    public boolean delete(String configKey) {
        // Setting a top-level key to null removes the whole section; YAML keys are case-sensitive,
        // so configKey must match the file's spelling exactly.
        return update(configuration -> configuration.set(configKey, null));
    }

    /**
     * The key keeps its spelling, so a hand-written "Show" is named show and deleted under Show.
     */
    private AFFirework parse(YamlConfiguration configuration, String key, long minimumIntervalTicks) {
        String name = FireworkName.normalize(key);
        // Normalizing first lets " Show" pass, while a key such as "my show" still fails on its
        // space and load skips the entry.
        if (!FireworkName.isValid(name)) {
            throw new IllegalArgumentException("invalid name");
        }
        // A missing field gives null, so longValue throws NullPointerException; a text value fails
        // the cast with ClassCastException. Both reach load's catch.
        long interval = ((Number) configuration.get(key + ".interval-ticks")).longValue();
        // Example: with a minimum of 20, a stored 5 loads as 20 and a warning is logged, but the
        // file keeps 5 until this firework is saved.
        if (interval < minimumIntervalTicks) {
            logger.warning("Raising the interval of firework '" + key + "' to " + minimumIntervalTicks);
            interval = minimumIntervalTicks;
        }
        // A missing or blank world, or a non-finite coordinate, throws from FireworkLocation and
        // the entry is skipped.
        FireworkLocation location = new FireworkLocation(configuration.getString(key + ".world"),
                ((Number) configuration.get(key + ".x")).doubleValue(),
                ((Number) configuration.get(key + ".y")).doubleValue(),
                ((Number) configuration.get(key + ".z")).doubleValue());
        // intValue truncates, so a stored power of 1.9 becomes 1.
        return new AFFirework(name, key, interval, ((Number) configuration.get(key + ".power")).intValue(), location);
    }

    private YamlConfiguration read() {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            // A missing file is not an error: the empty configuration loads no fireworks, and a
            // later save creates the file.
            if (file.exists()) {
                configuration.load(file);
            }
            return configuration;
        } catch (IOException | InvalidConfigurationException exception) {
            logger.severe("Could not read " + file.getName() + ": " + exception.getMessage());
            // null tells load to report FAILED and tells update not to write, so a file that
            // cannot be read is never overwritten with only the one change.
            return null;
        }
    }

    // Rereads the file first, so hand edits stay.
    private boolean update(Consumer<YamlConfiguration> change) {
        YamlConfiguration configuration = read();
        if (configuration == null) {
            return false;
        }
        // change only touches the copy in memory; nothing reaches disk unless the save below
        // succeeds.
        change.accept(configuration);
        try {
            configuration.save(file);
            return true;
        } catch (IOException exception) {
            logger.severe("Could not write " + file.getName() + ": " + exception.getMessage());
            return false;
        }
    }
}

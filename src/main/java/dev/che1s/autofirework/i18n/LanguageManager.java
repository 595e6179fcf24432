/*
 * Holds one loaded message file, read at construction and again on each reload, and fills named
 * placeholders when a message is fetched. The language comes from the plug-in's configuration, so
 * reload sees a changed setting only after that configuration has itself been reloaded.
 */
package dev.che1s.autofirework.i18n;

import java.io.File;
import java.util.Objects;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Messages from lang/(language).yml, for the language that config.yml names.
 */
public final class LanguageManager {
    private static final String DEFAULT_LANGUAGE = "en_US";

    private final JavaPlugin plugin;
    private YamlConfiguration messages;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        reload();
    }

    public void reload() {
        String language = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        File file = languageFile(language);
        // If the en_US file is missing as well, every message falls back to its key.
        if (!file.exists()) {
            plugin.getLogger().warning("No language file for " + language + "; using " + DEFAULT_LANGUAGE);
            file = languageFile(DEFAULT_LANGUAGE);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Placeholders are name, value pairs; a missing key shows as itself.
     */
    public String get(String key, Object... placeholders) {
        String message = messages.getString(key, key);
        // index + 1 < length ignores an unpaired last argument: ("n", "show", "x") replaces only
        // {n}.
        for (int index = 0; index + 1 < placeholders.length; index += 2) {
            message = message.replace("{" + placeholders[index] + "}", String.valueOf(placeholders[index + 1]));
        }
        return message;
    }

    private File languageFile(String language) {
        String path = "lang/" + language + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        // Copies a bundled file only when none exists on disk, so an edited file is never
        // replaced; an unknown language leaves the file absent for reload's check.
        if (!file.exists() && plugin.getClass().getClassLoader().getResource(path) != null) {
            plugin.saveResource(path, false);
        }
        return file;
    }
}

// Server stand-in.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static Collection<?> nextCommands;
    private static File nextDataFolder;

    private final File dataFolder = nextDataFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        nextCommands.forEach(name -> commands.put(String.valueOf(name), new PluginCommand()));
    }

    /** Set before the server creates a plug-in, as its class loader would. */
    public static void prepare(Collection<?> commandNames, File dataFolder) {
        nextCommands = commandNames;
        nextDataFolder = dataFolder;
    }

    public void onEnable() { }
    public void onDisable() { }
    public final boolean isEnabled() { return enabled; }
    /**
     * Only sets the flag; Bukkit's setEnabled also runs onEnable or onDisable.
     */
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }
    public final File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }
    /**
     * Attaches no jar defaults, unlike Bukkit, so unset keys give the caller's default.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), in.readAllBytes());
            }
        } catch (IOException exception) {
            // Bukkit logs this instead of throwing.
            throw new UncheckedIOException(exception);
        }
    }
}

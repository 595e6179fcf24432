// Server stand-in (stubs/).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static PluginDescriptionFile nextDescription;
    private static File nextDataFolder;

    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
    }

    /** What the next plug-in created gets, as a real server's class loader hands it on. */
    public static void prepare(PluginDescriptionFile description, File dataFolder) {
        nextDescription = description;
        nextDataFolder = dataFolder;
    }

    public void onEnable() { }
    public void onDisable() { }

    /** The flag is set before onEnable runs, as on a real server. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            Runnable change = enabled ? this::onEnable : this::onDisable;
            change.run();
        }
    }

    public final boolean isEnabled() { return enabled; }
    public final File getDataFolder() { return dataFolder; }
    public final PluginDescriptionFile getDescription() { return description; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public FileConfiguration getConfig() { return config == null ? (config = loadConfig()) : config; }
    public void reloadConfig() { config = loadConfig(); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }

    private FileConfiguration loadConfig() {
        return YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), in.readAllBytes());
            }
        } catch (IOException exception) {
            logger.severe("Could not save " + out + ": " + exception);
        }
    }
}

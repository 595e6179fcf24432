/*
 * Runs the plugin's enable and disable steps. Enable writes the default config if it is absent,
 * starts metrics, builds the language and firework managers, binds the af command to one executor,
 * and then starts the firework loop. Disable stops the loop and metrics and drops their
 * references.
 */
package dev.che1s.autofirework;

import dev.che1s.autofirework.commands.AFManageCommand;
import dev.che1s.autofirework.i18n.LanguageManager;
import org.bstats.bukkit.Metrics;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit entry point and lifecycle owner.
 */
public final class AFPlugin extends JavaPlugin {

    private static final int BSTATS_PLUGIN_ID = 0;

    private FireworkManager fireworkManager;
    private LanguageManager languageManager;
    private Metrics metrics;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        languageManager = new LanguageManager(this);
        fireworkManager = new FireworkManager(this);

        // The command must be registered after fireworkManager is built, because the executor
        // keeps the reference it is given. If the command is missing, enable throws before the
        // loop starts.
        registerCommand();
        fireworkManager.start();

        getLogger().info("AutoFirework enabled!");
    }

    @Override
    public void onDisable() {
        if (fireworkManager != null) {
            fireworkManager.stop();
            // Clearing the reference makes a second onDisable a no-op, and getFireworkManager
            // returns null afterwards.
            fireworkManager = null;
        }
        if (metrics != null) {
            metrics.shutdown();
            metrics = null;
        }
        getLogger().info("AutoFirework disabled!");
    }

    private void registerCommand() {
        PluginCommand command = getCommand("af");
        if (command == null) {
            throw new IllegalStateException("Command 'af' is missing from plugin.yml");
        }

        AFManageCommand executor = new AFManageCommand(fireworkManager, languageManager);
        command.setExecutor(executor);
        // One object serves as both the executor and the tab completer.
        command.setTabCompleter(executor);
    }

    public FireworkManager getFireworkManager() {
        return fireworkManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}

/*
 * Handles the /af command and its tab completion, choosing a subcommand from the first argument
 * together with the argument count. create, delete and reload call into FireworkManager and turn
 * the enum they return into a message key, while list reads the current launchers and the
 * manager's limits. Every reply goes through LanguageManager, with placeholders passed as name,
 * value pairs.
 */
package dev.che1s.autofirework.commands;

import dev.che1s.autofirework.AFFirework;
import dev.che1s.autofirework.FireworkManager;
import dev.che1s.autofirework.i18n.LanguageManager;
import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /af: FireworkManager holds the rules; this parses arguments and replies.
 */
public final class AFManageCommand implements CommandExecutor, TabCompleter {

    private final FireworkManager fireworkManager;
    private final LanguageManager languageManager;

    public AFManageCommand(FireworkManager fireworkManager, LanguageManager languageManager) {
        this.fireworkManager = Objects.requireNonNull(fireworkManager, "fireworkManager");
        this.languageManager = Objects.requireNonNull(languageManager, "languageManager");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The lowercased first word plus the argument count, e.g. "Create Show 20 1" gives "create
        // 4"; a right word with a wrong count, such as "list extra", falls through to usage.
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT) + " " + args.length;
        if (subcommand.equals("create 4")) {
            create(sender, args);
        } else if (subcommand.equals("delete 2")) {
            // key turns the result constant into the message key, and the reply names the
            // normalized form, so "/af delete Show" answers about show.
            send(sender, "delete." + key(fireworkManager.delete(args[1])), "name", FireworkName.normalize(args[1]));
        } else if (subcommand.equals("list 1")) {
            list(sender);
        } else if (subcommand.equals("reload 1")) {
            FireworkManager.ReloadResult result = fireworkManager.reload();
            // After FireworkManager.reload, which rereads config.yml.
            languageManager.reload();
            send(sender, "reload." + key(result.getStatus()),
                    "loaded", result.getLoadedCount(), "skipped", result.getSkippedEntries());
        } else {
            send(sender, "usage", "label", label);
        }
        // Returning true keeps the server from printing its own usage text; wrong input has
        // already received the usage message.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands for the first word, launcher names for the word after delete, nothing
        // otherwise.
        Stream<String> options = args.length == 1 ? Stream.of("create", "delete", "list", "reload")
                : args.length == 2 && args[0].equalsIgnoreCase("delete")
                ? fireworkManager.getLaunchers().stream().map(AFFirework::getName)
                : Stream.empty();
        // The last element is the word being typed; when it is empty, as right after "/af ", every
        // option matches.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(option -> option.startsWith(typed)).toList();
    }

    /**
     * The firework stands where the player stands, so the console cannot create one.
     */
    private void create(CommandSender sender, String[] args) {
        // Checked before any parsing, so the console gets this reply even with valid numbers.
        if (!(sender instanceof Player)) {
            send(sender, "create.players-only");
            return;
        }
        FireworkManager.CreateResult result;
        try {
            // Arguments are name, interval in ticks and power; the firework is placed at the
            // player's current position.
            result = fireworkManager.create(
                    args[1], Long.parseLong(args[2]), Integer.parseInt(args[3]), ((Player) sender).getLocation());
        } catch (NumberFormatException exception) {
            send(sender, "create.not-a-number");
            return;
        }
        // All placeholders go with every outcome; a message uses the ones it names and the others
        // replace nothing.
        send(sender, "create." + key(result), "name", FireworkName.normalize(args[1]),
                "minimum", fireworkManager.getMinimumIntervalTicks(), "maximum", fireworkManager.getMaximumLaunchers(),
                "min-power", AFFirework.MIN_POWER, "max-power", AFFirework.MAX_POWER);
    }

    private void list(CommandSender sender) {
        List<AFFirework> launchers = fireworkManager.getLaunchers();
        // Header and empty message get the same placeholders, so either can show the limits and
        // whether the scheduler is regionized.
        send(sender, launchers.isEmpty() ? "list.empty" : "list.header", "count", launchers.size(),
                "maximum", fireworkManager.getMaximumLaunchers(), "minimum", fireworkManager.getMinimumIntervalTicks(),
                "per-tick", fireworkManager.getMaximumLaunchesPerTick(),
                "regionized", fireworkManager.isRegionizedScheduler());
        for (AFFirework firework : launchers) {
            FireworkLocation location = firework.getLocation();
            send(sender, "list.entry", "name", firework.getName(), "world", location.getWorldName(),
                    "x", location.getX(), "y", location.getY(), "z", location.getZ(),
                    "interval", firework.getDelayTicks(), "power", firework.getPower());
        }
    }

    private void send(CommandSender sender, String key, Object... placeholders) {
        sender.sendMessage(languageManager.get(key, placeholders));
    }

    /**
     * For example INVALID_LOCATION becomes invalid-location, the suffix used in message keys.
     */
    private static String key(Enum<?> result) {
        return result.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}

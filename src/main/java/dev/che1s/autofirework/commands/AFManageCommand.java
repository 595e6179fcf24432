package dev.che1s.autofirework.commands;

import dev.che1s.autofirework.AFFirework;
import dev.che1s.autofirework.FireworkManager;
import dev.che1s.autofirework.i18n.LanguageManager;
import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /af create, delete, list and reload. The rules live in FireworkManager; this only parses
 * arguments and turns results into messages.
 */
public final class AFManageCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUBCOMMANDS = Arrays.asList("create", "delete", "list", "reload");

    private final FireworkManager fireworkManager;
    private final LanguageManager languageManager;

    public AFManageCommand(FireworkManager fireworkManager, LanguageManager languageManager) {
        this.fireworkManager = Objects.requireNonNull(fireworkManager, "fireworkManager");
        this.languageManager = Objects.requireNonNull(languageManager, "languageManager");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("create") && args.length == 4) {
            create(sender, args);
        } else if (subcommand.equals("delete") && args.length == 2) {
            FireworkManager.DeleteResult result = fireworkManager.delete(args[1]);
            send(sender, "delete." + key(result), "name", FireworkName.normalize(args[1]));
        } else if (subcommand.equals("list") && args.length == 1) {
            list(sender);
        } else if (subcommand.equals("reload") && args.length == 1) {
            FireworkManager.ReloadResult result = fireworkManager.reload();
            languageManager.reload();
            send(sender, "reload." + key(result.getStatus()),
                    "loaded", result.getLoadedCount(), "skipped", result.getSkippedEntries());
        } else {
            send(sender, "usage", "label", label);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            return matching(SUBCOMMANDS.stream(), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
            return matching(fireworkManager.getLaunchers().stream().map(AFFirework::getName), args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Fireworks are placed at the player's own location, so the console cannot create one.
     */
    private void create(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            send(sender, "create.players-only");
            return;
        }
        long intervalTicks;
        int power;
        try {
            intervalTicks = Long.parseLong(args[2]);
            power = Integer.parseInt(args[3]);
        } catch (NumberFormatException exception) {
            send(sender, "create.not-a-number");
            return;
        }

        FireworkManager.CreateResult result = fireworkManager.create(
                args[1], intervalTicks, power, ((Player) sender).getLocation());
        send(sender, "create." + key(result),
                "name", FireworkName.normalize(args[1]),
                "minimum", fireworkManager.getMinimumIntervalTicks(),
                "min-power", AFFirework.MIN_POWER,
                "max-power", AFFirework.MAX_POWER,
                "maximum", fireworkManager.getMaximumLaunchers());
    }

    private void list(CommandSender sender) {
        List<AFFirework> launchers = fireworkManager.getLaunchers();
        send(sender, "list.header",
                "count", launchers.size(),
                "maximum", fireworkManager.getMaximumLaunchers(),
                "minimum", fireworkManager.getMinimumIntervalTicks(),
                "per-tick", fireworkManager.getMaximumLaunchesPerTick(),
                "regionized", fireworkManager.isRegionizedScheduler());
        if (launchers.isEmpty()) {
            send(sender, "list.empty");
        }
        for (AFFirework firework : launchers) {
            FireworkLocation location = firework.getLocation();
            send(sender, "list.entry",
                    "name", firework.getName(),
                    "world", location.getWorldName(),
                    "x", location.getX(),
                    "y", location.getY(),
                    "z", location.getZ(),
                    "interval", firework.getDelayTicks(),
                    "power", firework.getPower());
        }
    }

    private void send(CommandSender sender, String key, Object... placeholders) {
        sender.sendMessage(languageManager.get(key, placeholders));
    }

    /**
     * INVALID_INTERVAL becomes the message key part invalid-interval.
     */
    private static String key(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    private static List<String> matching(Stream<String> options, String typed) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.filter(option -> option.startsWith(prefix)).collect(Collectors.toList());
    }
}

// Stand-in for a Bukkit/Paper/Folia server (stubs/), not a real one: it loads plugins/*.jar, has one
// world with one player in it, ticks 20 times a second and reads commands from standard input.
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, BukkitScheduler, GlobalRegionScheduler, RegionScheduler {
    private static final String REGIONIZED_MARKER = "io.papermc.paper.threadedregions.RegionizedServer";

    private final File folder;
    private final boolean folia;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> regionTasks = new ConcurrentLinkedQueue<>();
    private final CommandSender console;
    private final Player player;
    private final World world;
    private double playerX = 0.5D;
    private double playerY = 64.0D;
    private double playerZ = 0.5D;
    private long tick;

    public StandInServer(File folder, boolean folia, PrintStream out) {
        this.folder = folder;
        this.folia = folia;
        this.out = out;
        this.console = message -> out.println("[to console] " + message);
        this.player = new Player() {
            @Override
            public Location getLocation() {
                return new Location(world, playerX, playerY, playerZ);
            }

            @Override
            public void sendMessage(String message) {
                out.println("[to player] " + message);
            }
        };
        this.world = new World() {
            @Override
            public String getName() {
                return "world";
            }

            /** Loaded within 8 chunks of the player. */
            @Override
            public boolean isChunkLoaded(int x, int z) {
                return Math.abs(x - Math.floorDiv((int) Math.floor(playerX), 16)) <= 8
                        && Math.abs(z - Math.floorDiv((int) Math.floor(playerZ), 16)) <= 8;
            }

            @Override
            public <T extends Entity> T spawn(Location location, Class<T> clazz) {
                if (clazz != Firework.class) {
                    throw new IllegalArgumentException("Only fireworks spawn here: " + clazz);
                }
                return clazz.cast(new Rocket(location));
            }
        };
        Bukkit.setServer(this);
    }

    /** Starts a server in this folder, with --folia as Folia; lines on standard input are commands. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), Arrays.asList(args).contains("--folia"), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    if (!server.handle(line)) {
                        server.stop();
                        return;
                    }
                } catch (RuntimeException exception) {
                    System.out.println("Bad line '" + line + "': " + exception);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Loads a plug-in jar or classes folder through its own class loader, as a server does. */
    public JavaPlugin load(File source) throws Exception {
        return load(new PluginLoader(source.toURI().toURL(), folia));
    }

    /** Creates the main class that the loader's plugin.yml names, with its data folder, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin.prepare(description, new File(folder, "plugins/" + description.getName()));
        JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException exception) {
            exception.printStackTrace(out);
            plugin.setEnabled(false);
        }
        return plugin;
    }

    /** Runs one line: /command as the player, tp, tab, stop, or a command as the console. False on stop. */
    public boolean handle(String line) {
        boolean asPlayer = line.startsWith("/");
        String[] words = line.substring(asPlayer ? 1 : 0).trim().split(" +");
        String first = asPlayer ? "" : words[0];
        if (first.equals("stop")) {
            return false;
        } else if (first.equals("tp")) {
            playerX = Double.parseDouble(words[1]);
            playerY = Double.parseDouble(words[2]);
            playerZ = Double.parseDouble(words[3]);
        } else if (first.equals("tab")) {
            String[] typed = line.substring(4).replaceFirst("^/", "").split(" ", -1);
            PluginCommand command = command(typed[0]);
            out.println(command == null || command.getTabCompleter() == null ? "[]" : command.getTabCompleter()
                    .onTabComplete(player, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
        } else {
            PluginCommand command = command(words[0]);
            CommandSender sender = asPlayer ? player : console;
            if (command == null) {
                sender.sendMessage("Unknown command: " + words[0]);
            } else {
                run(() -> command.getExecutor().onCommand(sender, command, words[0],
                        Arrays.copyOfRange(words, 1, words.length)));
            }
        }
        return true;
    }

    /** One tick: due timer and global-region tasks, then the region tasks queued so far. */
    public void tick() {
        tick++;
        for (Task task : tasks) {
            if (!task.cancelled && task.next <= tick) {
                task.next = tick + task.period;
                task.cancelled = task.period <= 0L;
                run(task.run);
            }
            if (task.cancelled) {
                tasks.remove(task);
            }
        }
        for (Runnable task; (task = regionTasks.poll()) != null; ) {
            run(task);
        }
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
        plugins.clear();
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getCommand(label) != null) {
                return plugin.getCommand(label);
            }
        }
        return null;
    }

    private void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException exception) {
            exception.printStackTrace(out);
        }
    }

    private Task schedule(Task task, Runnable run, long delay, long period) {
        task.run = run;
        task.next = tick + Math.max(1L, delay);
        task.period = period;
        tasks.add(task);
        return task;
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public BukkitScheduler getScheduler() {
        if (folia) {
            throw new UnsupportedOperationException("Folia has no BukkitScheduler");
        }
        return this;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return this;
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.singletonList(player);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(new Task(), task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new Task(), task, delay, period);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        Task timer = new Task();
        ScheduledTask handle = () -> {
            ScheduledTask.CancelledState state = timer.cancelled
                    ? ScheduledTask.CancelledState.CANCELLED_ALREADY
                    : ScheduledTask.CancelledState.CANCELLED_BY_CALLER;
            timer.cancel();
            return state;
        };
        schedule(timer, () -> task.accept(handle), delay, period);
        return handle;
    }

    @Override
    public void execute(Plugin plugin, Location location, Runnable run) {
        regionTasks.add(run);
    }

    private static final class Task implements BukkitTask {
        private Runnable run;
        private long next;
        private long period;
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A spawned firework, which is its own meta; printed once the meta is set. */
    private final class Rocket implements Firework, FireworkMeta {
        private final Location location;
        private final List<FireworkEffect> effects = new ArrayList<>();
        private int power;

        private Rocket(Location location) {
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public FireworkMeta getFireworkMeta() {
            return this;
        }

        @Override
        public void setFireworkMeta(FireworkMeta meta) {
            out.println("firework " + location.getWorld().getName() + " " + location.getX() + " " + location.getY()
                    + " " + location.getZ() + " power " + power + " " + effects);
        }

        @Override
        public void addEffect(FireworkEffect effect) {
            effects.add(effect);
        }

        @Override
        public void setPower(int power) {
            this.power = power;
        }
    }

    /** Loads the plug-in's own classes first; hides Folia's marker class unless --folia is given. */
    private static final class PluginLoader extends URLClassLoader {
        private final boolean folia;

        private PluginLoader(URL url, boolean folia) {
            super(new URL[] {url}, StandInServer.class.getClassLoader());
            this.folia = folia;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!folia && name.equals(REGIONIZED_MARKER)) {
                throw new ClassNotFoundException(name);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
                    loaded = findClass(name);
                }
                return loaded != null ? loaded : super.loadClass(name, resolve);
            }
        }
    }
}

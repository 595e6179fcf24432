// Server stand-in (stubs/): runs plugins/*.jar with one world and one player.
package standin;

import io.papermc.paper.threadedregions.scheduler.*;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask.CancelledState;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements BukkitScheduler, GlobalRegionScheduler, RegionScheduler {
    private final File folder;
    private final boolean folia;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> regionTasks = new ConcurrentLinkedQueue<>();
    private final Player player;
    private final World world;
    private double[] position = {0.5D, 64.0D, 0.5D};
    private long tick;
    private boolean inRegion;

    public StandInServer(File folder, boolean folia, PrintStream out) {
        this.folder = folder;
        this.folia = folia;
        this.out = out;
        player = new Player() {
            public Location getLocation() { return new Location(world, position[0], position[1], position[2]); }
            public void sendMessage(String message) { out.println("[to player] " + message); }
        };
        world = new World() {
            public String getName() { return "world"; }
            public <T extends Entity> T spawn(Location location, Class<T> clazz) {
                // With --folia, a spawn outside the region-task drain at the end of tick() throws,
                // as Folia requires the region's own thread; without --folia any caller may spawn.
                if (folia && !inRegion) {
                    throw new IllegalStateException("Not on the region's thread");
                }
                // Every requested class gets a Rocket, so a type that Rocket does not implement
                // fails the cast, unlike Bukkit, which spawns the requested entity.
                return clazz.cast(new Rocket(location));
            }

            /** Within 8 chunks of the player. */
            public boolean isChunkLoaded(int x, int z) {
                // Loaded chunks here are a fixed 17-by-17 square around the player's chunk, not
                // real chunk state: at x 0.5 the player's chunk is 0, so chunks -8 to 8 count as
                // loaded.
                return Math.abs(x - Math.floor(position[0] / 16)) <= 8 && Math.abs(z - Math.floor(position[2] / 16)) <= 8;
            }
        };
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), Arrays.asList(args).contains("--folia"), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(jar);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        }).start();
        for (String line = lines.poll(); !"stop".equals(line); line = lines.poll()) {
            String command = line;
            server.run(command == null ? server::tick : () -> server.handle(command));
            Thread.sleep(command == null ? 50L : 0L);
        }
        server.stop();
        System.exit(0);
    }

    public JavaPlugin load(File source) throws Exception {
        ClassLoader loader = new PluginLoader(source.toURI().toURL(), folia);
        Map<?, ?> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin.prepare(((Map<?, ?>) description.get("commands")).keySet(), new File(folder, "plugins/" + description.get("name")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        plugin.setEnabled(true);
        plugin.onEnable();
        return plugin;
    }

    /** A line starting with / is the player's. */
    public void handle(String line) {
        boolean typed = line.startsWith("/");
        String[] words = line.substring(typed ? 1 : 0).trim().split(" +");
        if (!typed && words[0].equals("tp")) {
            position = Arrays.stream(words, 1, 4).mapToDouble(Double::parseDouble).toArray();
        } else if (!typed && words[0].equals("tab")) {
            String[] args = line.substring(4).replaceFirst("^/", "").split(" ", -1);
            PluginCommand command = command(args[0]);
            out.println(command.getTabCompleter().onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length)));
        } else {
            PluginCommand command = command(words[0]);
            CommandSender console = message -> out.println("[to console] " + message);
            command.getExecutor().onCommand(typed ? player : console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Timers and global-region tasks, then the region tasks they queued. */
    public void tick() {
        tick++;
        for (Task task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
            } else if (task.next <= tick) {
                task.next = tick + task.period;
                run(task.run);
            }
        }
        inRegion = true;
        for (Runnable task = regionTasks.poll(); task != null; task = regionTasks.poll()) {
            run(task);
        }
        inRegion = false;
    }

    public void stop() {
        plugins.forEach(plugin -> {
            plugin.setEnabled(false);
            plugin.onDisable();
        });
        plugins.clear();
    }

    private PluginCommand command(String label) {
        return plugins.stream().map(plugin -> plugin.getCommand(label)).filter(Objects::nonNull).findFirst().orElseThrow();
    }

    private void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException exception) {
            exception.printStackTrace(out);
        }
    }

    public World getWorld(String name) { return "world".equals(name) ? world : null; }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return new Task(task, delay, period); }
    /**
     * Plugin and location are ignored: every region task joins one queue that drains at the end of
     * the next tick(), unlike Folia, which runs it on the thread owning that location's region.
     */
    public void execute(Plugin plugin, Location location, Runnable run) { regionTasks.add(run); }

    public BukkitScheduler getScheduler() {
        if (folia) {
            throw new UnsupportedOperationException("Folia has no BukkitScheduler");
        }
        return this;
    }

    /**
     * Delay and period go unchecked here, while Folia rejects values below one.
     */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        Task[] timer = new Task[1];
        ScheduledTask handle = () -> {
            timer[0].cancel();
            return CancelledState.CANCELLED_BY_CALLER;
        };
        timer[0] = new Task(() -> task.accept(handle), delay, period);
        return handle;
    }

    private final class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable run, long delay, long period) {
            this.run = run;
            this.period = period;
            next = tick + delay;
            tasks.add(this);
        }

        public void cancel() { cancelled = true; }
    }

    private final class Rocket implements Firework, FireworkMeta {
        private final Location location;
        private final List<FireworkEffect> effects = new ArrayList<>();
        private int power;

        private Rocket(Location location) { this.location = location; }

        public Location getLocation() { return location; }
        public FireworkMeta getFireworkMeta() { return this; }
        public void addEffect(FireworkEffect effect) { effects.add(effect); }
        public void setPower(int power) { this.power = power; }
        /**
         * Setting the meta only prints the rocket's location, power and effects; nothing is
         * launched.
         */
        public void setFireworkMeta(FireworkMeta meta) { out.println("firework " + location + " power " + power + " " + effects); }
    }

    /** Plug-in classes first; Folia's marker only with --folia. */
    private static final class PluginLoader extends URLClassLoader {
        private final boolean folia;

        private PluginLoader(URL url, boolean folia) {
            super(new URL[] {url}, StandInServer.class.getClassLoader());
            this.folia = folia;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Without --folia, this class is reported missing, so plugins see no Folia.
            if (!folia && name.endsWith(".RegionizedServer")) {
                throw new ClassNotFoundException(name);
            }
            Class<?> loaded = findLoadedClass(name);
            try {
                return loaded != null ? loaded : findClass(name);
            } catch (ClassNotFoundException notTheirs) {
                return super.loadClass(name, resolve);
            }
        }
    }
}

// Server stand-in (stubs/): runs the jars in plugins/ in one world with one player, 20 ticks a
// second, reading commands from standard input.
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
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

public final class StandInServer implements Server, BukkitScheduler, GlobalRegionScheduler, RegionScheduler {
    private final File folder;
    private final boolean folia;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> regionTasks = new ConcurrentLinkedQueue<>();
    private final CommandSender console;
    private final Player player;
    private final World world;
    private double[] position = {0.5D, 64.0D, 0.5D};
    private long tick;

    public StandInServer(File folder, boolean folia, PrintStream out) {
        this.folder = folder;
        this.folia = folia;
        this.out = out;
        console = message -> out.println("[to console] " + message);
        player = new Player() {
            public Location getLocation() { return new Location(world, position[0], position[1], position[2]); }
            public void sendMessage(String message) { out.println("[to player] " + message); }
        };
        world = new World() {
            public String getName() { return "world"; }

            /** Loaded within 8 chunks of the player. */
            public boolean isChunkLoaded(int x, int z) {
                return Math.abs(x - Math.floor(position[0] / 16)) <= 8 && Math.abs(z - Math.floor(position[2] / 16)) <= 8;
            }

            public <T extends Entity> T spawn(Location location, Class<T> clazz) {
                return clazz.cast(new Rocket(location));
            }
        };
        Bukkit.setServer(this);
    }

    /** Runs in this folder, as Folia with --folia, until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), Arrays.asList(args).contains("--folia"), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(jar);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line = lines.poll(); !"stop".equals(line); line = lines.poll()) {
            if (line == null) {
                server.tick();
                Thread.sleep(50L);
            } else {
                String command = line;
                server.run(() -> server.handle(command));
            }
        }
        server.stop();
    }

    /** Loads a plug-in jar or classes folder through a class loader of its own, then enables it. */
    public JavaPlugin load(File source) throws Exception {
        ClassLoader loader = new PluginLoader(source.toURI().toURL(), folia);
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin.prepare(description, new File(folder, "plugins/" + description.getName()));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException exception) {
            exception.printStackTrace(out);
            plugin.setEnabled(false);
        }
        return plugin;
    }

    /** A line starting with / is the player's command; tp, tab and any other line are the console's. */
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
            command.getExecutor().onCommand(typed ? player : console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Due timer and global-region tasks first, then the region tasks that they queued. */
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
        for (Runnable task = regionTasks.poll(); task != null; task = regionTasks.poll()) {
            run(task);
        }
    }

    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
        plugins.clear();
    }

    /** An unknown command throws, and the line's error is printed. */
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

    private Task schedule(Task task, Runnable run, long delay, long period) {
        task.run = run;
        task.next = tick + delay;
        task.period = period;
        tasks.add(task);
        return task;
    }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return this; }
    public RegionScheduler getRegionScheduler() { return this; }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(new Task(), task, delay, period); }
    public void execute(Plugin plugin, Location location, Runnable run) { regionTasks.add(run); }

    public BukkitScheduler getScheduler() {
        if (folia) {
            throw new UnsupportedOperationException("Folia has no BukkitScheduler");
        }
        return this;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        Task timer = new Task();
        ScheduledTask handle = () -> {
            CancelledState state = timer.cancelled ? CancelledState.CANCELLED_ALREADY : CancelledState.CANCELLED_BY_CALLER;
            timer.cancel();
            return state;
        };
        schedule(timer, () -> task.accept(handle), delay, period);
        return handle;
    }

    private static final class Task implements BukkitTask {
        private Runnable run;
        private long next;
        private long period;
        private boolean cancelled;

        public void cancel() { cancelled = true; }
    }

    /** A spawned firework, its own meta, printed once the meta is set. */
    private final class Rocket implements Firework, FireworkMeta {
        private final Location location;
        private final List<FireworkEffect> effects = new ArrayList<>();
        private int power;

        private Rocket(Location location) { this.location = location; }

        public Location getLocation() { return location; }
        public FireworkMeta getFireworkMeta() { return this; }
        public void addEffect(FireworkEffect effect) { effects.add(effect); }
        public void setPower(int power) { this.power = power; }
        public void setFireworkMeta(FireworkMeta meta) { out.println("firework " + location + " power " + power + " " + effects); }
    }

    /** Loads the plug-in's own classes first, and hides Folia's marker class unless --folia is given. */
    private static final class PluginLoader extends URLClassLoader {
        private final boolean folia;

        private PluginLoader(URL url, boolean folia) {
            super(new URL[] {url}, StandInServer.class.getClassLoader());
            this.folia = folia;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!folia && name.endsWith(".RegionizedServer")) {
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

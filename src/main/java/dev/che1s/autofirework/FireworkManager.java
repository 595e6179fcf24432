/*
 * Keeps the live fireworks keyed by normalized name. Reload loads them from the repository, and
 * create and delete change them on command. The manager also serves as the Runnable that start
 * hands to the scheduler. Reload, create and delete serialize on mutationLock and each publishes a
 * name-sorted unmodifiable launchOrder, which run reads without locking. Each run advances a
 * private tick counter and picks due fireworks in rotation, up to a per-tick cap. It hands each
 * launch to the scheduler at the firework's location, where launchInRegion checks again that the
 * firework is still registered. Launch failures are logged at most once per firework every
 * ERROR_LOG_INTERVAL_TICKS.
 */
package dev.che1s.autofirework;

import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * State and configuration coordinator shared by commands and the plugin lifecycle.
 */
public final class FireworkManager implements Runnable {

    /**
     * 20 * 60 * 5 = 6000 ticks, which is five minutes at 20 ticks per second.
     */
    private static final long ERROR_LOG_INTERVAL_TICKS = 20L * 60L * 5L;

    public enum CreateResult {
        SUCCESS,
        INVALID_NAME,
        INVALID_INTERVAL,
        INVALID_POWER,
        INVALID_LOCATION,
        DUPLICATE,
        LIMIT_REACHED,
        SAVE_FAILED
    }

    public enum DeleteResult {
        SUCCESS,
        NOT_FOUND,
        SAVE_FAILED
    }

    public enum ReloadStatus {
        SUCCESS,
        PARTIAL,
        FAILED
    }

    public static final class ReloadResult {
        private final ReloadStatus status;
        private final int loadedCount;
        private final int skippedEntries;

        private ReloadResult(ReloadStatus status, int loadedCount, int skippedEntries) {
            this.status = status;
            this.loadedCount = loadedCount;
            this.skippedEntries = skippedEntries;
        }

        public ReloadStatus getStatus() {
            return status;
        }

        public int getLoadedCount() {
            return loadedCount;
        }

        public int getSkippedEntries() {
            return skippedEntries;
        }
    }

    private final Logger logger;
    private final Runnable configReloader;
    private final Supplier<FileConfiguration> configSupplier;
    private final FireworkRepository repository;
    private final FireworkScheduler scheduler;
    private final Function<String, World> worldLookup;

    /**
     * Holds the current fireworks. launchInRegion compares against it by identity to drop stale
     * launches.
     */
    private final Map<String, AFFirework> launchers = new ConcurrentHashMap<>();
    /**
     * Maps a firework name to the tick of its last logged failure. Reload clears it, and delete
     * clears one entry.
     */
    private final Map<String, Long> lastErrorTick = new ConcurrentHashMap<>();
    private final Object mutationLock = new Object();

    /**
     * The whole list is replaced and never changed in place, so a reader that captured it sees a
     * consistent set.
     */
    private volatile List<AFFirework> launchOrder = Collections.emptyList();
    /**
     * Only run increments this counter. It starts at zero for each manager and is not stored
     * anywhere.
     */
    private volatile long currentTick;
    private volatile long minimumIntervalTicks;
    private volatile int maximumLaunchers;
    private volatile int maximumLaunchesPerTick;
    private volatile boolean skipUnloadedChunks;

    public FireworkManager(JavaPlugin plugin) {
        this(
                plugin.getLogger(),
                plugin::reloadConfig,
                plugin::getConfig,
                new FireworkRepository(plugin),
                new PlatformScheduler(plugin)
        );
    }

    /**
     * These package-private constructors let the world lookup be supplied. The public path uses
     * Bukkit::getWorld.
     */
    FireworkManager(
            Logger logger,
            Runnable configReloader,
            Supplier<FileConfiguration> configSupplier,
            FireworkRepository repository,
            FireworkScheduler scheduler
    ) {
        this(logger, configReloader, configSupplier, repository, scheduler, Bukkit::getWorld);
    }

    FireworkManager(
            Logger logger,
            Runnable configReloader,
            Supplier<FileConfiguration> configSupplier,
            FireworkRepository repository,
            FireworkScheduler scheduler,
            Function<String, World> worldLookup
    ) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.configReloader = Objects.requireNonNull(configReloader, "configReloader");
        this.configSupplier = Objects.requireNonNull(configSupplier, "configSupplier");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
        this.worldLookup = Objects.requireNonNull(worldLookup, "worldLookup");
    }

    /**
     * Reload runs before the scheduler starts, so the first run already sees the loaded fireworks.
     */
    public void start() {
        reload();
        scheduler.start(this);
    }

    /**
     * The settings read by the last reload stay in place; only the fireworks, the error times and
     * the order are cleared.
     */
    public void stop() {
        scheduler.stop();
        launchers.clear();
        lastErrorTick.clear();
        launchOrder = Collections.emptyList();
    }

    public ReloadResult reload() {
        synchronized (mutationLock) {
            configReloader.run();
            FileConfiguration configuration = configSupplier.get();

            // Each limit is raised to at least 1. For example, a configured interval of 0 becomes
            // 1, and a missing maximum-launchers gives 100.
            long newMinimumInterval = Math.max(
                    1L,
                    configuration.getLong("settings.minimum-interval-ticks", 20L)
            );
            int newMaximumLaunchers = Math.max(
                    1,
                    configuration.getInt("settings.maximum-launchers", 100)
            );
            int newMaximumLaunchesPerTick = Math.max(
                    1,
                    configuration.getInt("settings.maximum-launches-per-tick", 5)
            );
            boolean newSkipUnloadedChunks = configuration.getBoolean(
                    "settings.skip-unloaded-chunks",
                    true
            );

            // The settings are applied before loading, so they take effect even if the load FAILS
            // and the old fireworks are kept.
            minimumIntervalTicks = newMinimumInterval;
            maximumLaunchers = newMaximumLaunchers;
            maximumLaunchesPerTick = newMaximumLaunchesPerTick;
            skipUnloadedChunks = newSkipUnloadedChunks;

            FireworkRepository.LoadResult loadResult = repository.load(newMinimumInterval);
            if (loadResult.getStatus() == FireworkRepository.LoadStatus.FAILED) {
                // On failure the current launchers are left as they are, and their count is
                // reported.
                return new ReloadResult(ReloadStatus.FAILED, launchers.size(), 0);
            }

            List<AFFirework> loaded = loadResult.getFireworks();
            Map<String, AFFirework> newLaunchers = new HashMap<>();
            int skipped = loadResult.getSkippedEntries();
            long nextBaseTick = saturatedAdd(currentTick, 1L);

            for (int index = 0; index < loaded.size(); index++) {
                AFFirework firework = loaded.get(index);

                // The cap is checked before duplicates. With a cap of 2 and loaded entries a, b,
                // c, d, index 2 hits the cap and adds 2 to skipped.
                if (newLaunchers.size() >= maximumLaunchers) {
                    int remaining = loaded.size() - index;
                    skipped += remaining;
                    logger.warning("Reached settings.maximum-launchers; " + remaining
                            + " remaining entries were not loaded");
                    break;
                }

                // The first entry with a name wins, and each later one counts as skipped.
                if (newLaunchers.putIfAbsent(firework.getName(), firework) != null) {
                    skipped++;
                    logger.warning("Ignoring duplicate firework name: " + firework.getName());
                    continue;
                }

                // A firework whose name existed before keeps its old next tick, so a reload does
                // not reset running timers. A new one starts at the next tick plus its index mod
                // 40. At current tick 100, index 41 gets 101 + 1 = 102.
                AFFirework previous = launchers.get(firework.getName());
                if (!firework.copyScheduleFrom(previous)) {
                    long staggeredTick = saturatedAdd(nextBaseTick, index % AFFirework.INITIAL_STAGGER_TICKS);
                    firework.scheduleInitialLaunch(staggeredTick);
                }
            }

            // The new set is swapped in only after the loop, so a reload that stops partway
            // through the loop never leaves a half-built map.
            launchers.clear();
            lastErrorTick.clear();
            launchers.putAll(newLaunchers);
            rebuildLaunchOrder();

            logger.info("Loaded " + launchers.size() + " automatic firework(s)");
            return new ReloadResult(
                    skipped == 0 ? ReloadStatus.SUCCESS : ReloadStatus.PARTIAL,
                    launchers.size(),
                    skipped
            );
        }
    }

    public CreateResult create(String requestedName, long intervalTicks, int power, Location location) {
        synchronized (mutationLock) {
            // The name is normalized before it is validated, so create and delete both look up the
            // same key.
            String name = FireworkName.normalize(requestedName);

            if (!FireworkName.isValid(name)) {
                return CreateResult.INVALID_NAME;
            }
            // The interval is compared with the current setting. Power is checked here so the
            // caller gets INVALID_POWER and not the constructor's exception.
            if (intervalTicks < minimumIntervalTicks) {
                return CreateResult.INVALID_INTERVAL;
            }
            if (power < AFFirework.MIN_POWER || power > AFFirework.MAX_POWER) {
                return CreateResult.INVALID_POWER;
            }
            // A duplicate name is reported before the limit, even when the set is full.
            if (launchers.containsKey(name)) {
                return CreateResult.DUPLICATE;
            }
            if (launchers.size() >= maximumLaunchers) {
                return CreateResult.LIMIT_REACHED;
            }

            AFFirework firework;
            // Interval and power were already checked, so an exception thrown here is reported as
            // INVALID_LOCATION.
            try {
                firework = new AFFirework(
                        name,
                        name,
                        intervalTicks,
                        power,
                        FireworkLocation.from(location)
                );
            } catch (IllegalArgumentException | NullPointerException exception) {
                return CreateResult.INVALID_LOCATION;
            }

            // The firework is saved before it is added to memory, so a failed save leaves the live
            // set unchanged.
            if (!repository.save(firework)) {
                return CreateResult.SAVE_FAILED;
            }

            // The first launch is the next tick plus a stagger taken from the name's hash. At tick
            // 500 with an offset of 7, the first launch is at 508.
            long firstLaunch = saturatedAdd(currentTick, 1L);
            firstLaunch = saturatedAdd(firstLaunch, firework.getInitialStaggerOffset());
            firework.scheduleInitialLaunch(firstLaunch);
            launchers.put(name, firework);
            rebuildLaunchOrder();
            return CreateResult.SUCCESS;
        }
    }

    public DeleteResult delete(String requestedName) {
        synchronized (mutationLock) {
            String name = FireworkName.normalize(requestedName);
            // The firework is removed first and put back if the repository delete fails, so memory
            // matches what was saved.
            AFFirework removed = launchers.remove(name);

            if (removed == null) {
                return DeleteResult.NOT_FOUND;
            }
            if (!repository.delete(removed.getConfigKey())) {
                launchers.put(name, removed);
                return DeleteResult.SAVE_FAILED;
            }

            lastErrorTick.remove(name);
            rebuildLaunchOrder();
            return DeleteResult.SUCCESS;
        }
    }

    /**
     * Returns the current snapshot. Later changes replace the field and do not alter a list a
     * caller already holds.
     */
    public List<AFFirework> getLaunchers() {
        return launchOrder;
    }

    public long getMinimumIntervalTicks() {
        return minimumIntervalTicks;
    }

    public int getMaximumLaunchers() {
        return maximumLaunchers;
    }

    public int getMaximumLaunchesPerTick() {
        return maximumLaunchesPerTick;
    }

    @Override
    public void run() {
        currentTick++;
        // Every launch started in this call uses this single tick value.
        long tickForAllRegions = currentTick;
        List<AFFirework> order = launchOrder;
        int total = order.size();
        int allowed = maximumLaunchesPerTick;
        int launched = 0;
        // The starting index rotates with the tick, so the per-tick cap does not always favour the
        // names that sort first. With 7 fireworks at tick 10, the order checked is 3, 4, 5, 6, 0,
        // 1, 2.
        int start = total == 0 ? 0 : Math.floorMod(tickForAllRegions, total);

        for (int checked = 0; checked < total && launched < allowed; checked++) {
            AFFirework firework = order.get((start + checked) % total);
            if (!firework.isDue(tickForAllRegions)) {
                continue;
            }

            // The attempt is recorded before the world lookup. A firework whose world is missing
            // therefore waits a full delay and also uses up one of this tick's allowed launches.
            firework.markAttempt(tickForAllRegions);
            launched++;

            World world = worldLookup.apply(firework.getLocation().getWorldName());
            if (world == null) {
                logFailure(firework, "world is not loaded: " + firework.getLocation().getWorldName(), null);
                continue;
            }

            Location location = firework.getLocation().toBukkitLocation(world);
            try {
                // The closure captures this call's tick, so the launch reschedules from the tick
                // at which it was chosen.
                scheduler.runAt(location, () -> launchInRegion(firework, tickForAllRegions));
            } catch (RuntimeException exception) {
                logFailure(firework, exception.getMessage(), exception);
            }
        }
    }

    private void launchInRegion(AFFirework firework, long scheduledTick) {
        // Skips a firework that was deleted or replaced by a reload between scheduling and
        // running.
        if (launchers.get(firework.getName()) != firework) {
            return;
        }

        World world = worldLookup.apply(firework.getLocation().getWorldName());
        if (world == null) {
            logFailure(firework, "world is not loaded: " + firework.getLocation().getWorldName(), null);
            return;
        }

        // An unloaded chunk skips the launch without logging. The next tick was already moved
        // forward by markAttempt.
        if (skipUnloadedChunks && !isChunkLoaded(world, firework.getLocation())) {
            return;
        }

        try {
            // launch moves the next tick to scheduledTick plus the delay, which is the same value
            // markAttempt already set.
            firework.launch(world, scheduledTick);
        } catch (RuntimeException exception) {
            logFailure(firework, exception.getMessage(), exception);
        }
    }

    public boolean isRegionizedScheduler() {
        return scheduler.isRegionized();
    }

    private void logFailure(AFFirework firework, String message, RuntimeException exception) {
        long tick = currentTick;
        long lastLogged = lastErrorTick.getOrDefault(firework.getName(), Long.MIN_VALUE);
        // If the last log was at tick 1000, a failure at 6999 is suppressed and one at 7000 is
        // logged.
        if (lastLogged != Long.MIN_VALUE && tick - lastLogged < ERROR_LOG_INTERVAL_TICKS) {
            return;
        }
        lastErrorTick.put(firework.getName(), tick);

        // Uses the message if it is not blank, otherwise the exception's simple class name,
        // otherwise "unknown error".
        String detail = message == null || message.trim().isEmpty()
                ? exception == null ? "unknown error" : exception.getClass().getSimpleName()
                : message;
        String text = "Could not launch firework '" + firework.getName() + "': " + detail;
        if (exception != null) {
            logger.log(Level.WARNING, text, exception);
        } else {
            logger.warning(text);
        }
    }

    private void rebuildLaunchOrder() {
        List<AFFirework> ordered = new ArrayList<>(launchers.values());
        // Sorting by name gives a fixed order for the rotating start index in run.
        ordered.sort(Comparator.comparing(AFFirework::getName));
        launchOrder = Collections.unmodifiableList(ordered);
    }

    private static long saturatedAdd(long value, long addend) {
        // Callers pass only non-negative addends here, so only overflow past Long.MAX_VALUE needs
        // a check. For example, Long.MAX_VALUE plus 1 stays Long.MAX_VALUE.
        return value > Long.MAX_VALUE - addend ? Long.MAX_VALUE : value + addend;
    }

    private static boolean isChunkLoaded(World world, FireworkLocation location) {
        // Flooring before floorDiv maps negative positions correctly. x = -0.5 floors to -1 and
        // gives chunk -1, where plain truncation would give chunk 0. x = 17.9 gives 17 and so
        // chunk 1.
        int chunkX = Math.floorDiv((int) Math.floor(location.getX()), 16);
        int chunkZ = Math.floorDiv((int) Math.floor(location.getZ()), 16);
        return world.isChunkLoaded(chunkX, chunkZ);
    }
}

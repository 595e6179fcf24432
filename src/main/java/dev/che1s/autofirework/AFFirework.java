/*
 * Holds one configured firework's fixed settings and its next launch tick, and spawns that
 * firework as an entity with a randomly built effect. Scheduling works in tick counts supplied by
 * the caller. The next tick starts at Long.MIN_VALUE, which isDue treats as due at once.
 * scheduleInitialLaunch or copyScheduleFrom sets a first tick, and both launch and markAttempt
 * move it delayTicks past the tick they are given. The constructor rejects a delay below one tick
 * and a power outside MIN_POWER to MAX_POWER.
 */
package dev.che1s.autofirework;

import dev.che1s.autofirework.model.FireworkLocation;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Runtime representation of one configured firework.
 */
public final class AFFirework {
    public static final int MIN_POWER = 0;
    public static final int MAX_POWER = 126;

    /**
     * Newly loaded fireworks are spread across this many ticks.
     */
    public static final int INITIAL_STAGGER_TICKS = 40;

    /**
     * values() returns a new array on each call, so it is cached once and launch does not allocate
     * it every time.
     */
    private static final FireworkEffect.Type[] EFFECT_TYPES = FireworkEffect.Type.values();

    private final String name;
    private final String configKey;
    private final long delayTicks;
    private final int power;
    private final FireworkLocation location;

    /**
     * Long.MIN_VALUE marks "never scheduled". The field is volatile so a tick written by one
     * thread is seen by isDue on another.
     */
    private volatile long nextLaunchTick = Long.MIN_VALUE;

    public AFFirework(
            String name,
            String configKey,
            long delayTicks,
            int power,
            FireworkLocation location
    ) {
        this.name = Objects.requireNonNull(name, "name");
        this.configKey = Objects.requireNonNull(configKey, "configKey");
        this.delayTicks = delayTicks;
        this.power = power;
        this.location = Objects.requireNonNull(location, "location");

        if (delayTicks < 1L) {
            throw new IllegalArgumentException("Delay must be at least one tick");
        }
        if (power < MIN_POWER || power > MAX_POWER) {
            throw new IllegalArgumentException("Power must be between 0 and 126");
        }
    }

    public void launch(long currentTick) {
        World world = Bukkit.getWorld(location.getWorldName());
        if (world == null) {
            throw new IllegalStateException("World is not loaded: " + location.getWorldName());
        }
        launch(world, currentTick);
    }

    public void launch(World world, long currentTick) {
        Objects.requireNonNull(world, "world");

        // The entity spawns half a block above the stored position.
        Location launchLocation = location.toBukkitLocation(world).add(0.0D, 0.5D, 0.0D);
        Firework firework = world.spawn(launchLocation, Firework.class);

        FireworkMeta meta = firework.getFireworkMeta();
        meta.setPower(power);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Every launch gets one effect: flicker and trail are coin flips, the type is any enum
        // value, and the main and fade colours use channels drawn from 0 to 255.
        meta.addEffect(FireworkEffect.builder()
                .flicker(random.nextBoolean())
                .trail(random.nextBoolean())
                .with(EFFECT_TYPES[random.nextInt(EFFECT_TYPES.length)])
                .withColor(Color.fromRGB(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
                .withFade(Color.fromRGB(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
                .build());

        firework.setFireworkMeta(meta);
        // The schedule advances from the same tick that markAttempt may already have used, so
        // calling both with one tick leaves the same next tick.
        scheduleAfterLaunch(currentTick);
    }

    public boolean isDue(long currentTick) {
        long scheduledTick = nextLaunchTick;
        // With a next tick of 100, tick 99 gives false and tick 100 gives true. An unscheduled
        // firework is always due.
        return scheduledTick == Long.MIN_VALUE || currentTick >= scheduledTick;
    }

    /**
     * Schedules the next attempt before launching.
     */
    public void markAttempt(long currentTick) {
        scheduleAfterLaunch(currentTick);
    }

    public void scheduleInitialLaunch(long firstLaunchTick) {
        nextLaunchTick = firstLaunchTick;
    }

    public boolean copyScheduleFrom(AFFirework previous) {
        // Returns false when there is nothing to copy, so the caller knows it must choose a fresh
        // start tick.
        if (previous == null || previous.nextLaunchTick == Long.MIN_VALUE) {
            return false;
        }
        nextLaunchTick = previous.nextLaunchTick;
        return true;
    }

    public long getInitialStaggerOffset() {
        // floorMod keeps the result in 0 to 39 even for a negative hash, so a hash of -3 gives 37.
        // The same name always gets the same offset.
        return Math.floorMod(name.hashCode(), INITIAL_STAGGER_TICKS);
    }

    public String getName() {
        return name;
    }

    public String getConfigKey() {
        return configKey;
    }

    public long getDelayTicks() {
        return delayTicks;
    }

    public int getPower() {
        return power;
    }

    public FireworkLocation getLocation() {
        return location;
    }

    private void scheduleAfterLaunch(long currentTick) {
        // Clamps instead of overflowing. With a delay of 20 and a current tick of Long.MAX_VALUE -
        // 5, the result is Long.MAX_VALUE and not a wrapped negative value that isDue would treat
        // as always due.
        nextLaunchTick = currentTick > Long.MAX_VALUE - delayTicks
                ? Long.MAX_VALUE
                : currentTick + delayTicks;
    }
}

/*
 * An immutable firework position, a world name and three coordinates checked in the constructor.
 * from builds one from a Bukkit Location, and toBukkitLocation turns it back once the caller has
 * looked the world up by name.
 */
package dev.che1s.autofirework.model;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Where a firework stands, kept by world name so it outlives the World object.
 */
public final class FireworkLocation {
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;

    public FireworkLocation(String worldName, double x, double y, double z) {
        // A null world name throws NullPointerException here, before the blank and finite checks
        // below.
        this.worldName = Objects.requireNonNull(worldName, "worldName");
        this.x = x;
        this.y = y;
        this.z = z;

        if (worldName.isBlank()) {
            throw new IllegalArgumentException("World name is blank");
        }
        // NaN or infinity, as a hand-edited file may hold, is rejected, so load skips such an
        // entry.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Coordinates must be finite");
        }
    }

    /**
     * FireworkManager.create reports the exceptions as INVALID_LOCATION.
     */
    public static FireworkLocation from(Location location) {
        World world = Objects.requireNonNull(location, "location").getWorld();
        if (world == null) {
            // A Location can carry no world; this throws the same exception type as the
            // constructor's checks.
            throw new IllegalArgumentException("Location has no world");
        }
        return new FireworkLocation(world.getName(), location.getX(), location.getY(), location.getZ());
    }

    public Location toBukkitLocation(World world) {
        // world is not compared with worldName; the caller must pass the matching one.
        return new Location(world, x, y, z);
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}

package dev.che1s.autofirework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.che1s.autofirework.model.FireworkLocation;
import dev.che1s.autofirework.utils.FireworkName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/**
 * Runs the plug-in from target/classes in the server stand-in, as an operator would.
 */
class AFPluginTest {
    private static final String ENTRY = ": {world: world, x: 0.5, y: 64, z: 0.5, interval-ticks: 20, power: 1}\n";

    @TempDir
    Path folder;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final List<String> logs = new ArrayList<>();
    private StandInServer server;

    private void start(boolean folia, String config, String fireworks) throws Exception {
        Files.createDirectories(file("../bStats"));
        Files.writeString(file("../bStats/config.yml"), "enabled: false");
        Files.writeString(file("config.yml"), config);
        Files.writeString(file("fireworks.yml"), fireworks);
        server = new StandInServer(folder.toFile(), folia, new PrintStream(output, true));
        server.load(new File("target/classes")).getLogger().setFilter(record -> !logs.add(record.getMessage()));
    }

    private Path file(String name) throws Exception {
        return Files.createDirectories(folder.resolve("plugins/AutoFirework")).resolve(name);
    }

    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString();
    }

    private String ticks(int ticks) {
        output.reset();
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
        return output.toString();
    }

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void launchesSavedFireworkOnEachPathUntilStop(boolean folia) throws Exception {
        start(folia, "", "show" + ENTRY);
        assertTrue(run("/af list").contains("regionized: " + folia));
        assertEquals(3, count(ticks(60), "firework world 0.5 64.5 0.5 power 1 "));
        server.stop();
        assertEquals(0, count(ticks(60), "firework"));
    }

    @Test
    void commandsAnswerEachOutcome() throws Exception {
        start(false, "", "");
        String replies = run("/af create Show 20 1", "/af list", "af create x 20 1", "/af create x 2x 1",
                "/af create a.b 20 1", "/af create x 19 1", "/af create x 20 127", "/af create show 20 1",
                "/af list extra", "tab /af ", "tab /af delete s");
        assertTrue(Files.readString(file("fireworks.yml")).contains("show:\n  world: world\n  x: 0.5\n  y: 64.0\n"));
        replies += run("/af delete show", "/af delete show");
        for (String reply : List.of("Created firework 'show'", "- show: world 0.5 64.0 0.5, every 20 ticks, power 1",
                "[to console] Only a player", "whole numbers", "Invalid name 'a.b'", "at least 20 ticks",
                "between 0 and 126", "'show' already exists", "Usage: /af", "[create, delete, list, reload]\n[show]",
                "Deleted firework 'show'", "No firework is named 'show'")) {
            assertTrue(replies.contains(reply), reply);
        }
    }

    @Test
    void storageKeepsScheduleAndStateAcrossReloadsAndFailures() throws Exception {
        start(false, "", "");
        run("/af create show 20 1");
        // "show" staggers by 29 ticks: launches at 30, 50, ... 110; a restarted schedule would launch at 101.
        assertEquals(4, count(ticks(100), "firework"));
        assertTrue(run("/af reload").contains("Reloaded 1"));
        assertEquals(List.of(0, 1), List.of(count(ticks(9), "firework"), count(ticks(1), "firework")));

        Files.writeString(file("fireworks.yml"), "show: [unclosed");
        assertTrue(run("/af reload", "/af list").matches("(?s).*kept 1 .*- show: .*"));
        Files.writeString(file("fireworks.yml"), "Good" + ENTRY + "good" + ENTRY + "bad" + ENTRY.replace("1}", "127}"));
        assertTrue(run("/af reload").contains("Reloaded 1 firework(s); 2 entries skipped"));
        Files.delete(file("fireworks.yml"));
        Files.createDirectory(file("fireworks.yml"));
        assertTrue(run("/af delete good", "/af list").matches("(?s).*Could not delete.*- good: .*"));
    }

    @Test
    void tickTaskCapsRotatesSkipsUnloadedChunksAndThrottlesErrors() throws Exception {
        String everyTick = ENTRY.replace("20", "1");
        start(false, "settings: {minimum-interval-ticks: 1, maximum-launches-per-tick: 1}",
                "a" + everyTick + "b" + everyTick.replace("x: 0.5", "x: 1.5"));
        String launched = ticks(40);
        assertEquals(List.of(21, 19), List.of(count(launched, "world 0.5"), count(launched, "world 1.5")));

        start(false, "", "far" + ENTRY.replace("x: 0.5", "x: 1000") + "lost" + ENTRY.replace("world,", "nether,"));
        assertEquals(0, count(ticks(40), "firework"));
        run("tp 1000 64 0");
        assertEquals(1, count(ticks(20), "world 1000.0"));
        // "lost" tries at ticks 2, 22, ... and logs again once 6000 ticks have passed, at 6002.
        ticks(5941);
        assertEquals(List.of("Could not launch firework 'lost': world is not loaded: nether"),
                logs.stream().filter(log -> log.contains("'lost'")).toList());
        ticks(1);
        assertEquals(2, logs.stream().filter(log -> log.contains("'lost'")).count());
    }

    @Test
    void namesAndLocationsFollowTheirRules() {
        assertEquals("show", FireworkName.normalize("  Show "));
        assertTrue(FireworkName.isValid("a-b_9"));
        assertFalse(FireworkName.isValid(""));
        assertFalse(FireworkName.isValid("x".repeat(33)));
        assertThrows(NullPointerException.class, () -> FireworkLocation.from(null));
        assertThrows(IllegalArgumentException.class, () -> FireworkLocation.from(new Location(null, 0, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> new FireworkLocation("world", Double.NaN, 0, 0));
    }
}

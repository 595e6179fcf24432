/*
 * End-to-end tests that write config.yml and fireworks.yml into a temporary server folder, load
 * the plug-in from the compiled classes, then drive it with command lines and ticks while reading
 * printed output and captured log messages. They cover launching on both scheduler paths, every
 * /af reply, storage across reloads and read or write failures, and the tick task's per-tick cap,
 * rotation, unloaded-chunk skip and log throttling.
 */
package dev.che1s.autofirework;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/**
 * Runs the plug-in in the server stand-in, as an operator would.
 */
class AFPluginTest {
    /**
     * One firework in YAML flow style; tests put a name in front and use replace to vary it, e.g.
     * "1}" to "127}" for power 127.
     */
    private static final String ENTRY = ": {world: world, x: 0.5, y: 64, z: 0.5, interval-ticks: 20, power: 1}\n";

    @TempDir
    Path folder;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final List<String> logs = new ArrayList<>();
    private StandInServer server;

    private Path start(boolean folia, String config, String fireworks) throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/AutoFirework"));
        // Disables bStats, so no metrics run during a test.
        Files.writeString(Files.createDirectories(folder.resolve("plugins/bStats")).resolve("config.yml"), "enabled: false");
        Files.writeString(data.resolve("config.yml"), config);
        Files.writeString(data.resolve("fireworks.yml"), fireworks);
        server = new StandInServer(folder.toFile(), folia, new PrintStream(output, true));
        // The filter returns the negation of logs.add, which is true for a list, so every message
        // is kept in logs and none is printed.
        server.load(new File("target/classes")).getLogger().setFilter(record -> !logs.add(record.getMessage()));
        return data.resolve("fireworks.yml");
    }

    private String run(int ticks, String... lines) {
        // Reset first, so each call returns only what its own commands and ticks printed.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
        return output.toString();
    }

    private int launches(int ticks, String where) {
        // Limit -1 keeps trailing empty parts, so parts minus one counts matches: "a x a" split on
        // "a" gives three parts, two matches.
        return run(ticks).split("firework world " + where, -1).length - 1;
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void launchesSavedFireworkOnEachPathUntilStop(boolean folia) throws Exception {
        start(folia, "", "show" + ENTRY);
        // The list header shows which scheduler path the parameter selected.
        assertTrue(run(0, "/af list").contains("regionized: " + folia));
        // 60 ticks at interval 20 give three launches, each printed at y 64.5 with power 1.
        assertEquals(3, launches(60, "0.5 64.5 0.5 power 1 "));
        server.stop();
        // Once stopped, no launch follows on either path.
        assertEquals(0, launches(60, ""));
    }

    @Test
    void commandsAnswerEachOutcome() throws Exception {
        start(false, "", "");
        // Run in order on one server, so later commands see earlier ones: show exists after the
        // first create and the second delete finds nothing; the 33 x's exceed the 32-character
        // name limit.
        String replies = run(0, "/af create Show 20 1", "/af list", "af create x 20 1", "/af create x 2x 1",
                "/af create " + "x".repeat(33) + " 20 1", "/af create x 19 1", "/af create x 20 127", "/af create show 20 1",
                "/af list extra", "tab /af ", "tab /af delete s", "/af delete show", "/af delete show");
        // Expected replies in command order, e.g. "at least 20" for interval 19 and "be 0 to 126"
        // for power 127.
        for (String reply : List.of("Created", "- show: world 0.5 64.0 0.5, every 20 ticks, power 1", "console] Only",
                "whole numbers", "Invalid name", "at least 20", "be 0 to 126", "'show' exists", "Usage: /af",
                "[create, delete, list, reload]\n[show]", "Deleted", "No firework is named")) {
            assertTrue(replies.contains(reply), reply);
        }
    }

    @Test
    void storageKeepsScheduleAndStateAcrossReloadsAndFailures() throws Exception {
        Path file = start(false, "", "");
        run(0, "/af create show 20 1");
        // The stored section is in block style and y is written as the double 64.0.
        assertTrue(Files.readString(file).contains("show:\n  world: world\n  x: 0.5\n  y: 64.0\n"));
        // "show" staggers by 29: launches at 30, 50, ... 110; a restarted schedule would at 101.
        assertEquals(4, launches(100, ""));
        assertTrue(run(0, "/af reload").contains("Loaded 1"));
        // Reload keeps the schedule: the next launch is at tick 110, so none in the next 9 ticks
        // and one in the tenth.
        assertEquals(List.of(0, 1), List.of(launches(9, ""), launches(1, "")));

        Files.writeString(file, "show: [unclosed");
        // An unparsable file fails the reload, which keeps the firework already loaded.
        assertTrue(run(0, "/af reload", "/af list").matches("(?s).*kept 1 .*- show: .*"));
        // Good and good normalize to one name and power 127 is out of range, so only one entry
        // loads: loaded 1, skipped 2.
        Files.writeString(file, "Good" + ENTRY + "good" + ENTRY + "bad" + ENTRY.replace("1}", "127}"));
        assertTrue(run(0, "/af reload").contains("Loaded 1 firework(s), skipped 2"));
        Files.delete(file);
        // A directory at the file's path makes the reread fail, so delete reports failure and good
        // stays listed.
        Files.createDirectory(file);
        assertTrue(run(0, "/af delete good", "/af list").matches("(?s).*Could not delete.*- good: .*"));
    }

    @Test
    void tickTaskCapsRotatesSkipsUnloadedChunksAndThrottlesErrors() throws Exception {
        // Both entries fire every tick; the config lowers the minimum to 1 and allows one launch
        // per tick.
        String everyTick = ENTRY.replace("20", "1");
        start(false, "settings: {minimum-interval-ticks: 1, maximum-launches-per-tick: 1}",
                "a" + everyTick + "b" + everyTick.replace("x: 0.5", "x: 1.5"));
        String launched = run(40);
        // Forty lines means exactly one launch per tick over 40 ticks, and the count at x 1.5
        // shows the two entries share the turns.
        assertEquals(List.of(40, 20), List.of(launched.split("\n").length, launched.split("world 1.5").length));

        start(false, "", "far" + ENTRY.replace("x: 0.5", "x: 1000") + "lost" + ENTRY.replace("world,", "nether,"));
        // Neither entry launches: far's chunk is not loaded and the world named nether is not
        // loaded.
        assertEquals(0, launches(40, ""));
        // After tp to far's position, two parts from split mean one launch in 20 ticks.
        assertEquals(2, run(20, "tp 1000 64 0").split("world 1000.0").length);
        // "lost" logs at tick 2, then not before tick 6002.
        assertEquals(1, logs.stream().filter(log -> log.contains("'lost': world is not loaded: nether")).count());
        // 40 + 20 + 5942 brings this server to tick 6002.
        run(5942);
        assertEquals(2, logs.stream().filter(log -> log.contains("'lost'")).count());
    }
}

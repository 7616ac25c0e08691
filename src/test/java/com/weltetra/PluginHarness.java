package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, the way the server loads it, in a new server folder for
 * each test.
 */
public abstract class PluginHarness {

    @TempDir
    protected File root;
    protected StandInServer server;
    protected WelteTraPlugin plugin;
    /** Everything the current server printed. */
    private ByteArrayOutputStream log;

    /**
     * Starts the server with the plug-in, after the given stand-in plug-ins
     * ("luckperms-plugin.yml", "placeholderapi-plugin.yml").
     */
    protected List<String> start(String... standIns) {
        log = new ByteArrayOutputStream();
        server = new StandInServer(root, new PrintStream(log, true, StandardCharsets.UTF_8));
        for (String standIn : standIns) {
            server.loadPlugin(StandInServer.class.getClassLoader(), standIn);
        }
        plugin = (WelteTraPlugin) server.loadPlugin(getClass().getClassLoader(), "plugin.yml");
        return printed();
    }

    /** Everything the current server printed so far. */
    protected List<String> printed() {
        return List.of(log.toString(StandardCharsets.UTF_8).split("\n"));
    }

    /** Stops the server and starts a new one on the same folder. */
    protected List<String> restart(String... standIns) {
        server.stop();
        return start(standIns);
    }

    /** Runs console lines in order and gives what they printed. */
    protected List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        Arrays.stream(lines).forEach(line -> out.addAll(server.run(line)));
        return out;
    }

    /** Writes a file into the plug-in's data folder, before the start. */
    protected void write(String name, String text) throws IOException {
        File file = new File(root, "plugins/WelteTra/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static void assertPrinted(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)),
                () -> "no line with '" + text + "' in:\n" + String.join("\n", out));
    }

    protected static void assertNotPrinted(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(line -> line.contains(text)),
                () -> "a line with '" + text + "' in:\n" + String.join("\n", out));
    }
}

package com.SolbeRia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/**
 * Starts the stand-in server in a fresh folder with the packaged plug-in jar, as the README's start does, and
 * drives it with the console's lines.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;

    /** Returns the start's log. */
    String start() throws Exception {
        server = new Server(folder, new PrintStream(OutputStream.nullOutputStream()));
        return String.join("\n", server.start(new File("target/SkyblockPlugin-2.5.jar")));
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    /** Runs the lines and returns all that they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(String.join("\n", server.run(line))).append('\n');
        }
        return out.toString();
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " missing in:\n" + out);
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), part + " found in:\n" + out);
    }

    File data(String name) {
        return new File(folder, "plugins/SkyblockPlugin/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    /** Starts once to lay down config.yml, changes a setting in it, and starts again. */
    void startWith(String setting, String value) throws Exception {
        start();
        run("stop");
        File config = data("config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replaceFirst(setting + ": .*", setting + ": " + value));
        start();
    }

    /** Joins the player and makes its island with the emerald it is handed. */
    String island(String player) {
        return run("join " + player, "use " + player);
    }
}

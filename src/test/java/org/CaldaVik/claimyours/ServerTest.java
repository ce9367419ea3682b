package org.CaldaVik.claimyours;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives a stand-in server over a temporary world folder as the console does. The mod keeps some state per
 * player UUID for the whole JVM, so each test names its own players.
 */
abstract class ServerTest {
    @TempDir
    Path world;
    MinecraftServer server;

    /**
     * Runs the console lines, starting the server first, and returns what they printed.
     */
    String run(String... lines) {
        if (server == null) {
            server = new MinecraftServer(world);
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                Main.run(server, line);
            }
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }
}

/*
 * Checks the plugin's start, stop and first-join behaviour through the ServerTest harness. The
 * start log reports the version, the skyblock world and the restriction state, and the data folder
 * gains five files. A new player gets a welcome, creative mode and a Crear Isla emerald in slot 0.
 * /island help shows the setspawn and reload lines only to ops.
 */
package com.SolbeRia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FoundationTest extends ServerTest {
    @Test
    void enablesWithItsFilesAndDisablesOnStop() throws Exception {
        String log = start();
        // The three log lines are matched as one string, so they must appear next to each other
        // and in this order.
        assertTrue(log.contains("SkyblockPlugin v2.5 enabled!\n[INFO] [SkyblockPlugin] Mundo de Skyblock: skyblock_world\n"
                + "[INFO] [SkyblockPlugin] Restricción de mundo: Desactivada"), log);
        for (String file : new String[] {"config.yml", "island.schem", "islands.yml", "islands_data.yml", "shops.yml"}) {
            assertTrue(data(file).exists(), file);
        }
        assertTrue(run("stop").contains("[INFO] [SkyblockPlugin] SkyblockPlugin disabled!"));
    }

    @Test
    void newPlayerGetsWelcomeCreativeAndEmerald() throws Exception {
        start();
        String out = run("join Ana", "inv Ana");
        assertTrue(out.contains("[Ana] ¡Bienvenido a Skyblock!"), out);
        assertTrue(out.contains("Ana: CREATIVE"), out);
        assertTrue(out.contains("0: EMERALD x1 \"Crear Isla\" [Crea tu propia isla, Clic derecho para crear]"), out);
    }

    @Test
    void islandListsCommandsWithAdminLinesForOpsOnly() throws Exception {
        start();
        String player = run("join Ana", "Ana /island");
        assertTrue(player.contains("[Ana] /island accept - "), player);
        assertFalse(player.contains("/island setspawn"), player);
        String op = run("op Bob", "join Bob", "Bob /island");
        assertTrue(op.contains("[Bob] /island setspawn - ") && op.contains("[Bob] /island reload - "), op);
        // An unknown subcommand gets the usage line naming all six subcommands.
        assertTrue(run("Ana /island nonsense").contains("[Ana] /island [home|reset|invite <jugador>|accept|setspawn|reload]"));
    }
}

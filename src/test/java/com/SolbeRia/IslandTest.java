/*
 * Tests island creation with the Crear Isla emerald, where islands are placed on the grid, and the
 * data kept in islands_data.yml and islands.yml. It also covers /island home and reset, the reset
 * after death, the menu chest handed back on rejoin, and IslandManager.createCustomIsland called
 * directly. The block helper reads or sets one block in skyblock_world. The custom helper runs
 * createCustomIsland through the server's scheduler and waits a tick to collect its output.
 */
package com.SolbeRia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class IslandTest extends ServerTest {
    /**
     * ANA is Ana's UUID as written in the data files. HOME is where the first island's owner is
     * put: the middle of the block above the centre -100, 20, -100.
     */
    static final String ANA = "b5818402-8af5-3f8b-8787-f636ab2dc42f", HOME = "at skyblock_world -99.5 21.0 -99.5",
            MENU = "CHEST x1 \"Menú de Isla\" [Gestiona tu isla, Clic derecho para abrir, No se puede tirar ni vender]",
            SCHEM = "No se encontró el esquema de la isla. Avisa a un administrador.";

    /**
     * With a type the block is set, without one it is read; the text after the reply's first ": "
     * is returned trimmed.
     */
    String block(int x, int y, int z, String... type) {
        return run("block skyblock_world " + x + " " + y + " " + z + (type.length > 0 ? " " + type[0] : "")).split(": ")[1].trim();
    }

    String custom(int c, String player) {
        Location at = new Location(Bukkit.getWorld("skyblock_world"), c, 20, c);
        Bukkit.getScheduler().runTask(server.plugin,
                () -> ((SkyblockPlugin) server.plugin).getIslandManager().createCustomIsland(at, Bukkit.getPlayer(player)));
        return run("wait 1");
    }

    @Test
    void emeraldCreatesIslandsOnTheGrid() throws Exception {
        start();
        String out = island("Ana") + run("inv Ana");
        has(out, "[Ana] Esquema de la isla cargado.\n[Ana] ¡Tu isla ha sido creada!", "Ana: SURVIVAL, " + HOME, "  1: " + MENU);
        assertFalse(out.contains("EMERALD"), out);
        // Islands fill the grid at spacing 100: the first at -100, -100, the second at -200, -200
        // and the third at -200, -100.
        has(island("Bob") + island("Cid") + run("inv Bob", "inv Cid"), "Bob: SURVIVAL, at skyblock_world -199.5 21.0 -199.5",
                "Cid: SURVIVAL, at skyblock_world -199.5 21.0 -99.5");
        assertEquals("GRASS_BLOCK GRASS_BLOCK", block(-100, 20, -100) + " " + block(-200, 20, -200));
        has(read("islands_data.yml"), ANA + ":\n    world: skyblock_world\n    x: -100.0\n    y: 20.0\n    z: -100.0",
                "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b:\n    world: skyblock_world\n    x: -200.0\n");
    }

    @Test
    void emeraldDoesNothingWithIslandAndNeedsSchematic() throws Exception {
        start();
        island("Ana");
        String out = run("give Ana EMERALD 1 &aCrear Isla", "use Ana", "inv Ana");
        has(out, "use: cancelled by the plug-in", "Ana: SURVIVAL, " + HOME, "  0: EMERALD x1 \"Crear Isla\"");
        assertFalse(out.contains("creada"), out);
        // Without island.schem, Cid, who would get the second slot at -200, -200, keeps creative
        // mode at the world spawn, and nothing is pasted or saved for him.
        assertTrue(data("island.schem").delete());
        out = island("Cid") + run("inv Cid");
        has(out, "[Cid] " + SCHEM, "Cid: CREATIVE, at world 0.5 64.0 0.5");
        assertFalse(out.contains("creada"), out);
        assertEquals("AIR", block(-200, 20, -200));
        assertFalse(read("islands_data.yml").contains(Bukkit.getPlayer("Cid").getUniqueId().toString()));
    }

    @Test
    void rejoinTeleportsToIslandWithOneMenuChest() throws Exception {
        start();
        island("Ana");
        Bukkit.getPlayer("Ana").setGameMode(GameMode.CREATIVE);
        run("give Ana CHEST 1 &6Menú de Isla", "move Ana 0 21 0", "quit Ana");
        String out = run("join Ana", "inv Ana");
        has(out, "Ana: SURVIVAL, " + HOME, "  1: " + MENU);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // CHEST occurrences: exactly one chest after rejoin, despite the extra one given.
        assertEquals(1, out.split("CHEST", -1).length - 1, out);
        out = run("chest Ana", "click Ana 55 shift", "close Ana", "inv Ana");
        assertFalse(out.contains("CHEST"), out);
        out = run("quit Ana", "join Ana", "inv Ana");
        assertEquals(1, out.split("CHEST", -1).length - 1, out);
        has(out, MENU);
    }

    @Test
    void homeTeleportsToIsland() throws Exception {
        start();
        island("Ana");
        has(run("move Ana 0 21 0", "Ana /island home", "inv Ana"), "[Ana] Teletransportado a tu isla.", "Ana: SURVIVAL, " + HOME);
        has(run("join Bob", "Bob /island home", "inv Bob"), "[Bob] No tienes una isla.", "at world 0.5 64.0 0.5");
    }

    @Test
    void resetClearsSquareAndItemsAndPastesAgain() throws Exception {
        start();
        island("Ana");
        // These are markers. The corners -140 at the lowest height and -61 at the highest lie
        // inside the square that reset clears, and -141 lies one block outside it. The centre
        // grass is removed so the check can show the paste puts it back.
        block(-140, -64, -140, "STONE");
        block(-61, 319, -61, "STONE");
        block(-141, 20, -100, "STONE");
        block(-100, 20, -100, "AIR");
        run("give Ana DIRT 1", "drop Ana", "move Ana -141 21 -100", "give Ana SAND 1", "drop Ana");
        has(run("Ana /island reset"), "[Ana] ¡Tu isla ha sido reiniciada!");
        // Only the SAND dropped outside the square at -141 survives; the DIRT dropped on the
        // island is removed.
        has(run("items skyblock_world"), "1 entities", "SAND x1 at skyblock_world -141.0 21.0 -100.0");
        assertEquals("AIR AIR STONE GRASS_BLOCK",
                block(-140, -64, -140) + " " + block(-61, 319, -61) + " " + block(-141, 20, -100) + " " + block(-100, 20, -100));
        has(run("join Bob", "Bob /island reset"), "[Bob] No tienes ninguna isla que reiniciar.");
    }

    @Test
    void resetCanBeDisabled() throws Exception {
        startWith("allow_island_reset", "false");
        island("Ana");
        block(-90, 21, -90, "STONE");
        has(run("Ana /island reset"), "[Ana] El reinicio de islas está desactivado.");
        assertEquals("STONE", block(-90, 21, -90));
    }

    @Test
    void deathRespawnsOnIslandThenResetsIt() throws Exception {
        start();
        island("Ana");
        block(-90, 22, -90, "STONE");
        block(-97, 20, -97, "AIR");
        // Ana respawns on her island, and two item entities lie on the ground. The reset comes
        // only 20 ticks later. Bob has no island, so he respawns at the world spawn and is told
        // nothing.
        has(run("give Ana DIRT 3", "kill Ana", "items skyblock_world"), "Ana respawned " + HOME, "2 entities");
        has(run("join Bob", "kill Bob"), "Bob respawned at world 0.5 64.0 0.5");
        String out = run("wait 20");
        has(out, "[Ana] ¡Has muerto! Tu isla ha sido reseteada y todos los items han sido eliminados.");
        assertFalse(out.contains("[Bob]"), out);
        has(run("items skyblock_world"), "0 entities");
        assertEquals("AIR GRASS_BLOCK", block(-90, 22, -90) + " " + block(-97, 20, -97));
        // The reset also puts the menu chest back, in slot 0.
        has(run("inv Ana"), "Ana: SURVIVAL, " + HOME, "  0: " + MENU);
    }

    @Test
    void restartKeepsIslandAndItsBlocks() throws Exception {
        start();
        island("Ana");
        block(-90, 21, -90, "STONE");
        restart();
        String out = run("join Ana", "inv Ana");
        has(out, "Ana: SURVIVAL, " + HOME, MENU);
        assertFalse(out.contains("Bienvenido"), out);
        assertEquals("STONE GRASS_BLOCK", block(-90, 21, -90) + " " + block(-100, 20, -100));
    }

    @Test
    void createCustomIslandPastesAndSaves() throws Exception {
        start();
        run("join Ana", "join Bob");
        block(260, 25, 260, "STONE");
        assertFalse(custom(300, "Ana").contains(SCHEM));
        // The STONE 40 blocks from the centre is cleared, and grass is pasted at 300, 20, 300.
        // islands.yml gets PvP off and the owner as the only member.
        assertEquals("AIR GRASS_BLOCK", block(260, 25, 260) + " " + block(300, 20, 300));
        has(read("islands.yml"), "pvp:\n  " + ANA + ": false", "members:\n  " + ANA + ":\n  - " + ANA);
        assertTrue(data("island.schem").delete());
        has(custom(500, "Bob"), "[Bob] " + SCHEM);
        assertEquals("AIR", block(500, 20, 500));
        assertFalse(read("islands.yml").contains(Bukkit.getPlayer("Bob").getUniqueId().toString()));
    }
}

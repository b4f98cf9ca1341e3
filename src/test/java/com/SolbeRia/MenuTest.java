/*
 * Tests the island menu opened from the menu chest, with its shop, PvP and barrier buttons, and
 * the /pvp and /barrier commands. It also checks which clicks and drags are cancelled in the menu
 * and in a plain chest, that the menu chest cannot be dropped, and who may enter islands. PvP
 * state is checked in islands.yml and barrier state in islands_data.yml, both also after a
 * restart.
 */
package com.SolbeRia;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {
    static final String CUT = "cancelled by the plug-in", OFF = "[Ana] Barrera de la isla desactivada.";

    /**
     * (?s) lets . span lines, and the lazy .*? stops at the first parenthesised 36-character
     * token. For "Ana joined the game (b5818402-8af5-3f8b-8787-f636ab2dc42f)" that yields the
     * UUID.
     */
    static String id(String out) {
        return out.replaceAll("(?s).*?\\((\\S{36})\\).*", "$1");
    }

    @Test
    void menuOpensOnOwnIslandAndItsButtonsAct() throws Exception {
        start();
        island("Ana");
        String out = run("hold Ana 1", "use Ana", "view Ana");
        // The 54-slot menu has a purple pane frame, checked at 0, 9, 26 and 53. Inner slot 10 is
        // empty, and the buttons sit at 20, 22 and 24.
        has(out, "use: " + CUT, "View \"Menú de tu Isla\", 54 slots", "  0: PURPLE_STAINED_GLASS_PANE x1 \" \"",
                "  9: PURPLE_", "  26: PURPLE_", "  53: PURPLE_", "  20: EMERALD x1 \"Tienda\" [Haz clic para abrir la tienda]",
                "  22: DIAMOND_SWORD x1 \"PvP\" [Estado: Desactivado, Haz clic para cambiar]",
                "  24: BARRIER x1 \"Barrera\" [Estado: Desactivado, Haz clic para cambiar]");
        assertFalse(out.contains("  10: "), out);
        has(run("click Ana 20", "view Ana"), "View \"Tienda de Jugadores\"");
        has(run("use Ana", "click Ana 22", "view Ana"), "[Ana] ¡PvP activado en tu isla!", "Error: Ana has no open view");
        // The border is centred on the island with size 82, so its edges lie 41 blocks out, at
        // -141 and -59; that is why a move to -142 is refused once the barrier is on.
        has(run("use Ana", "click Ana 24", "view Ana", "inv Ana"), "[Ana] ¡Barrera de la isla activada!",
                "Error: Ana has no open view", "border skyblock_world -100.0 20.0 -100.0 size 82.0");
        has(run("use Ana", "view Ana"), "[Estado: Activado, Haz clic para cambiar]\n  24: BARRIER x1 \"Barrera\" [Estado: Activado");
        has(run("click Ana 24", "move Ana -150 21 -100", "use Ana", "view Ana"), OFF, "move: done",
                "[Ana] Solo puedes abrir el menú en tu propia isla.", "Error: Ana has no open view");
    }

    @Test
    void menuKeepsItsTopHalfAndTheMenuChestCannotBeDropped() throws Exception {
        start();
        island("Ana");
        run("hold Ana 1", "use Ana");
        // Raw slots from 54 up belong to the player's inventory, with the hotbar from 81, so 82 is
        // hotbar slot 1, which holds the menu chest. A plain click there passes. Shift-clicking
        // it, clicks on top slots 10, 27 and 53, and drags reaching the top are cancelled.
        has(run("click Ana 82 shift"), "click: " + CUT);
        has(run("click Ana 27"), "click: " + CUT);
        has(run("click Ana 53"), "click: " + CUT);
        has(run("click Ana 82"), "click: done");
        has(run("click Ana 10"), "click: " + CUT);
        has(run("drag Ana 30"), "drag: " + CUT);
        has(run("drag Ana 60 8"), "drag: " + CUT);
        has(run("drag Ana 60", "click Ana 60", "click Ana 82", "close Ana", "inv Ana"), "drag: done\nclick: done\nclick: done",
                "  1: CHEST x1 \"Menú de Isla\"");
        has(run("drop Ana", "inv Ana"), "drop: " + CUT, "[Ana] No puedes tirar el menú de la isla.", "  1: CHEST");
        // Other items drop normally; only the menu chest is held back.
        has(run("give Ana DIRT 2", "hold Ana 0", "drop Ana", "items skyblock_world"), "drop: done", "  DIRT x2 at skyblock_world");
        has(run("give Ana SAND 1", "hold Ana 1", "use Ana", "click Ana 81 shift"), "click: " + CUT);
    }

    @Test
    void pvpTogglesIsKeptAndDecidesHitsOnIslands() throws Exception {
        start();
        // Neither player has an island yet, so the hit passes and /pvp is refused. The use calls
        // then turn their emeralds into islands, Ana's first at -100, -100.
        String out = run("join Ana", "join Bob", "hit Ana Bob", "Ana /pvp", "use Ana", "use Bob"), ana = id(out);
        has(out, "hit: done", "[Ana] Necesitas una isla para usar este comando.");
        // The hit is cancelled because Bob stands on Ana's island while its PvP is off; the notice
        // goes to Ana.
        has(run("move Bob -100 21 -90", "hit Ana Bob"), "move: done", "hit: " + CUT, "[Ana] PvP está deshabilitado en esta isla.");
        has(run("Ana /pvp", "hit Ana Bob"), "[Ana] ¡PvP activado en tu isla!", "hit: done");
        has(read("islands.yml"), ana + ": true");
        restart();
        has(run("join Ana", "hold Ana 0", "use Ana", "view Ana"), "\"PvP\" [Estado: Activado");
        has(run("close Ana", "Ana /pvp"), "[Ana] PvP desactivado en tu isla.");
        has(read("islands.yml"), ana + ": false");
    }

    @Test
    void barrierBuildsBorderAndWallsAndComesBackOnRejoin() throws Exception {
        start();
        String ana = id(island("Ana"));
        // Probe points on the island's edges at -140 and -60 and at several heights, including 320
        // and -64. None may read AIR while the barrier is on, nor BARRIER once it is off.
        String[] walls = {"block skyblock_world -140 100 -100", "block skyblock_world -60 0 -100", "block skyblock_world -100 5 -140",
                "block skyblock_world -100 320 -100", "block skyblock_world -80 -64 -120"};
        has(run("Ana /barrier", "inv Ana"), "[Ana] ¡Barrera de la isla activada!", "border skyblock_world -100.0 20.0 -100.0 size 82.0");
        assertFalse(run(walls).contains("AIR"));
        has(run("move Ana -142 21 -100"), "move: refused, beyond Ana's world border");
        island("Bob");
        // Bob may not enter Ana's island while her barrier is on, and may enter again once it is
        // off.
        has(run("move Bob -100 21 -100"), "move: " + CUT, "[Bob] No tienes permiso para entrar en esta isla.");
        has(read("islands_data.yml"), "barriers:\n  " + ana + ": true");
        has(run("quit Ana", "join Ana", "inv Ana"), "size 82.0");
        restart();
        has(run("join Ana", "inv Ana"), "size 82.0");
        has(run("give Ana BARRIER 1 &cBarrera de Isla", "hold Ana 1", "use Ana", "inv Ana"), "use: " + CUT, OFF, "border none");
        assertFalse(run(walls).contains("BARRIER"));
        has(read("islands_data.yml"), ana + ": false");
        has(run("join Bob", "move Bob -100 21 -100"), "move: done");
    }

    @Test
    void barrierRefusesWithoutIslandOffItAndWhenDisabled() throws Exception {
        start();
        has(run("join Bob", "Bob /barrier"), "[Bob] Necesitas una isla para usar este comando.");
        island("Ana");
        String own = "[Ana] Solo puedes usar la barrera en tu propia isla.";
        has(run("move Ana -141 21 -100", "Ana /barrier"), own);
        has(run("give Ana BARRIER 1 &cBarrera de Isla", "hold Ana 0", "use Ana", "inv Ana"), own, "border none");
        has(run("move Ana -100 21 -100", "Ana /barrier"), "[Ana] ¡Barrera de la isla activada!");
        Files.writeString(data("config.yml").toPath(), read("config.yml").replace("allow_barriers: true", "allow_barriers: false"));
        String off = "[Ana] Las barreras están desactivadas en este servidor.";
        // After the reload with barriers off, both /barrier and using the barrier item are
        // refused. The rejoin shows that Ana's border is gone.
        has(run("op Ana", "Ana /island reload", "Ana /barrier", "use Ana"), "[Ana] Configuración recargada.", off + "\n" + off + "\nuse: " + CUT);
        has(run("quit Ana", "join Ana", "inv Ana"), "border none");
    }

    @Test
    void islandAccessWithoutAllAccessOnlyForItsOwner() throws Exception {
        startWith("allow_all_access", "false");
        island("Ana");
        island("Bob");
        has(run("move Bob -100 21 -100", "inv Bob"), "move: " + CUT, "[Bob] No tienes permiso para entrar en esta isla.", "at skyblock_world -199.5");
        // Ana may still enter her own island, while other players are kept out.
        has(run("move Ana -150 21 -100", "move Ana -100 21 -100", "inv Ana"), "move: done\nmove: done", "at skyblock_world -100.0 21.0 -100.0");
    }

    @Test
    void chestRefusesPuttingAnItemOnAnotherButPassesShiftAndKeys() throws Exception {
        start();
        run("join Ana", "give Ana DIRT 5", "give Ana STONE 3", "give Ana SAND 2", "chest Ana");
        // In the plain chest, picking items up from the player's side and placing one on empty
        // slot 0 pass. Placing a second item onto the filled slot 0 is cancelled, while number-key
        // and shift clicks on it pass.
        has(run("click Ana 55", "click Ana 0", "click Ana 56"), "click: done\nclick: done\nclick: done");
        has(run("click Ana 0"), "click: " + CUT);
        has(run("click Ana 0 key 5", "click Ana 0", "view Ana"), "click: done\nclick: done", "  0: STONE x3");
        has(run("click Ana 57", "click Ana 0 shift", "inv Ana"), "click: done\nclick: done", "  1: STONE x3", "  5: DIRT x5");
    }
}

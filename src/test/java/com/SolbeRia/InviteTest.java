/*
 * Tests inviting a player to an island and accepting, expiry after 1200 ticks, the admin setspawn
 * and reload subcommands, and the world restriction. Each test runs on a fresh server from
 * ServerTest and checks its printed lines with has and lacks. Settings change either before start,
 * through startWith, or on the running server, by editing config.yml and then calling /island
 * reload.
 */
package com.SolbeRia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class InviteTest extends ServerTest {
    static final String SENT = "[Ana] Invitación enviada a Bob.", NONE = "[Bob] No tienes invitaciones pendientes.",
            USAGE = "/island [home|reset|invite <jugador>|accept|setspawn|reload]";
    String out;

    /**
     * String.replace swaps every occurrence of from in config.yml on disk;
     * reloadRereadsTheSettings follows these edits with /island reload.
     */
    void edit(String from, String to) throws Exception {
        Files.writeString(data("config.yml").toPath(), read("config.yml").replace(from, to));
    }

    @Test
    void inviteReachesOnlinePlayerAndNewerInviteReplacesOlder() throws Exception {
        start();
        island("Ana");
        island("Cid");
        // Dan joins and then quits, so inviting him below gets the same not-found reply as Zed,
        // who never joined.
        run("join Bob", "join Dan", "quit Dan");
        has(run("Ana /island invite Bob"), "[Bob] Ana te ha invitado a su isla. Usa /island accept en menos de un minuto.", SENT);
        has(run("Ana /island invite Zed", "Ana /island invite Dan"),
                "[Ana] Jugador no encontrado o no conectado.\n[Ana] Jugador no encontrado o no conectado.");
        // Ana's invite to Bob is 600 ticks old when Cid invites him, and it reaches 1200 ticks
        // before the accept. Yet no expiry message comes, and Bob joins Cid's island, the second
        // on the grid at -200, -200, so the newer invite replaced Ana's.
        run("wait 600", "Cid /island invite Bob");
        String out = run("wait 600", "Bob /island accept", "inv Bob");
        lacks(out, "caducado", "[Ana] Bob");
        has(out, "[Cid] Bob ha aceptado tu invitación.", "Bob: CREATIVE, at skyblock_world -199.5 21.0 -199.5");
    }

    @Test
    void invitesCanBeSwitchedOff() throws Exception {
        startWith("allow_invites", "false");
        run("join Ana", "join Bob");
        out = run("Ana /island invite Bob");
        has(out, "[Ana] Las invitaciones están desactivadas.");
        lacks(out, "[Bob]");
        has(run("Bob /island accept"), NONE);
    }

    @Test
    void acceptMakesMemberKeptAcrossRestart() throws Exception {
        startWith("allow_all_access", "false");
        island("Ana");
        island("Bob");
        island("Cid");
        run("Ana /island invite Bob");
        has(run("Bob /island accept", "inv Bob"), "[Bob] ¡Invitación aceptada! Bienvenido a la isla.",
                "[Ana] Bob ha aceptado tu invitación.", "Bob: SURVIVAL, at skyblock_world -99.5 21.0 -99.5");
        has(run("Bob /island accept"), NONE);
        restart();
        run("join Bob", "join Cid");
        // x and z of -90 lie on Ana's island around -100, -100. After the restart, member Bob may
        // enter, while Cid, who is not a member, is refused because allow_all_access is false.
        has(run("move Bob -90 21 -90"), "move: done");
        has(run("move Cid -90 21 -90"), "[Cid] No tienes permiso para entrar en esta isla.\nmove: cancelled by the plug-in");
        has(read("islands.yml"), "b5818402-8af5-3f8b-8787-f636ab2dc42f:\n  - faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b");
    }

    @Test
    void acceptWithoutInviteOrWithoutInviterIsland() throws Exception {
        start();
        run("join Bob", "join Ana");
        has(run("Bob /island accept"), NONE);
        run("Ana /island invite Bob");
        // Ana has no island, yet the invite is sent. The first accept reports the island gone and
        // uses up the invite, so the second accept gets NONE and Bob stays at the world spawn.
        out = run("Bob /island accept", "Bob /island accept", "inv Bob");
        has(out, "[Bob] Esa isla ya no existe.\n" + NONE, "Bob: CREATIVE, at world 0.5 64.0 0.5");
        lacks(out, "[Ana]");
    }

    @Test
    void invitationExpiresAfter1200Ticks() throws Exception {
        start();
        island("Ana");
        run("join Bob", "Ana /island invite Bob");
        lacks(run("wait 1199"), "caducado");
        // assertEquals requires the expiry to fire on exactly the 1200th tick and print nothing
        // else.
        assertEquals("[Bob] La invitación de Ana ha caducado.\nWaited 1 ticks\n", run("wait 1"));
        has(run("Bob /island accept"), NONE);
    }

    @Test
    void setspawnByOpIsWhereNewPlayersJoin() throws Exception {
        start();
        run("op Ana", "join Ana", "move Ana 5 70 -3", "join Bob");
        // Bob is not an op, so both admin subcommands answer with the usage line.
        has(run("Bob /island setspawn", "Bob /island reload"), "[Bob] " + USAGE + "\n[Bob] " + USAGE);
        has(run("Ana /island setspawn"), "[Ana] Punto de aparición establecido en tu posición.");
        has(read("config.yml"), "spawn:\n  x: 5.0\n  y: 70.0\n  z: -3.0\n  yaw: 0.0\n  pitch: 0.0\n  world: world");
        has(run("join Cid", "inv Cid"), "Cid: CREATIVE, at world 5.0 70.0 -3.0");
        restart();
        has(run("join Dan", "inv Dan"), "Dan: CREATIVE, at world 5.0 70.0 -3.0");
    }

    @Test
    void reloadRereadsTheSettings() throws Exception {
        start();
        run("op Ana");
        island("Ana");
        edit("allow_invites: true", "allow_invites: false");
        edit("allow_island_reset: true", "allow_island_reset: false");
        edit("allow_barriers: true", "allow_barriers: false");
        edit("height: 20", "height: 30");
        edit("spacing: 100", "spacing: 200");
        edit("welcome: \"¡Bienvenido a Skyblock!", "welcome: \"Hola!");
        Files.writeString(data("config.yml").toPath(), read("config.yml") + "spawn:\n  x: 7.0\n  y: 65.0\n  z: 7.0\n  world: world\n");
        has(run("Ana /island reload"), "[Ana] Configuración recargada.");
        has(run("Ana /barrier"), "[Ana] Las barreras están desactivadas en este servidor.");
        has(run("Ana /island reset"), "[Ana] El reinicio de islas está desactivado.");
        has(run("join Bob", "inv Bob"), "[Bob] Hola! Usa la esmeralda", "Bob: CREATIVE, at world 7.0 65.0 7.0");
        has(run("Ana /island invite Bob"), "[Ana] Las invitaciones están desactivadas.");
        // Bob makes the second island under the reloaded spacing 200 and height 30, so it sits at
        // -400, 30, -400 and he lands at -399.5 31.0 -399.5. With spacing 100 and height 20 he
        // would have landed at -199.5 21.0 -199.5.
        has(run("use Bob", "inv Bob"), "Bob: SURVIVAL, at skyblock_world -399.5 31.0 -399.5");
    }

    @Test
    void worldRestrictionStopsCommandsAndJoinsOutsideSkyblockWorld() throws Exception {
        startWith("enable_world_restriction", "true");
        // With the restriction on, joining in the default world prints only the join line: no
        // welcome, no creative mode and an empty inventory.
        assertEquals("Ana joined the game (b5818402-8af5-3f8b-8787-f636ab2dc42f)\n"
                + "Ana: SURVIVAL, at world 0.5 64.0 0.5, held slot 0, border none\n", run("join Ana", "inv Ana"));
        assertEquals("[Ana] Este comando solo se puede usar en el mundo de Skyblock.\n", run("Ana /island home"));
    }
}

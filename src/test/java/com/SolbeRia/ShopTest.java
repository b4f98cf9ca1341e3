/*
 * Tests the player shop. /shop opens a 27-slot hub leading to a sell view, a paged buy view and
 * the player's own listings, and /sell lists the held item. Listings are written to shops.yml,
 * survive restarts, and go back to the seller on join once old enough. Pricing from the sell view
 * goes through chat: selecting an item closes the view, and the next chat line, which the plugin
 * cancels, sets the price or cancels the sale.
 */
package com.SolbeRia;

import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {
    @Test
    void disabledShopRefusesAndMenuHasNoShopButton() throws Exception {
        // replaceFirst changes the first config line matching "enabled: ", which the refusals show
        // is the shop switch.
        startWith("enabled", "false");
        island("Ana");
        String out = run("Ana /shop", "Ana /sell 5", "hold Ana 1", "use Ana", "view Ana");
        has(out, "[Ana] La tienda está desactivada.\n[Ana] La tienda está desactivada.", "22: DIAMOND_SWORD x1 \"PvP\"");
        lacks(out, "20: ");
    }

    @Test
    void sellFromViewTakesPriceFromChat() throws Exception {
        start();
        island("Ana");
        String out = run("give Ana DIAMOND 3 &bJoya", "Ana /shop", "view Ana", "click Ana 11", "view Ana");
        // The hub's sell, buy and my-sales buttons sit at 11, 13 and 15. The sell view lists
        // inventory items from slot 9 in inventory order, with Volver at 45 and sell-held at 49.
        has(out, "View \"Tienda de Jugadores\", 27 slots", "11: EMERALD x1 \"Vender Item\"", "13: DIAMOND x1 \"Comprar Items\"",
                "15: GOLD_INGOT x1 \"Mis Ventas\" [Gestiona tus items en venta, Items en venta: 0,", "View \"Vender Items\", 54 slots",
                "9: DIAMOND x3 \"Joya\" [, Click para seleccionar este item,", "10: CHEST x1 \"Menú de Isla\"", "45: RED_WOOL x1 \"Volver\"",
                "49: GREEN_WOOL x1 \"Vender Item en Mano\"");
        out = run("click Ana 9", "view Ana", "chat Ana 40", "wait 1", "inv Ana", "Ana /shop", "view Ana");
        has(out, "[Ana] Escribe en el chat el precio del item:\n[Ana] Ejemplo: 100 (escribe otra cosa para cancelar)",
                "Ana has no open view", "chat: cancelled by the plug-in", "[Ana] ¡Item puesto en venta por $40.0!", "Items en venta: 1,");
        lacks(out, "<Ana> 40", "DIAMOND x3");
    }

    @Test
    void sellViewRefusesMenuChestAndEmptyHandAndCancelsOnText() throws Exception {
        start();
        island("Ana");
        String out = run("give Ana STONE 5", "Ana /shop", "click Ana 11", "click Ana 10", "hold Ana 1", "click Ana 49", "chat Ana 5");
        // Neither refusal starts a price prompt, so the next chat line is broadcast as normal.
        has(out, "[Ana] No puedes vender el menú de la isla.", "<Ana> 5");
        lacks(out, "Escribe en el chat");
        out = run("hold Ana 2", "click Ana 49", "hold Ana 0", "click Ana 49", "chat Ana abc", "wait 1", "inv Ana");
        // The empty hand is refused. Then the stone is offered, and the non-numeric reply cancels
        // without a broadcast, leaving STONE x5 in slot 0.
        has(out, "[Ana] Debes tener un item en la mano.", "[Ana] Escribe en el chat el precio del item:",
                "[Ana] Precio no válido. Operación cancelada.", "0: STONE x5", "1: CHEST x1 \"Menú de Isla\"");
        lacks(out, "<Ana> abc");
        has(run("Ana /shop", "click Ana 11", "click Ana 45", "view Ana"), "View \"Tienda de Jugadores\"");
    }

    @Test
    void sellCommandListsHeldItemWithinLimits() throws Exception {
        startWith("max_items_per_player", "1");
        island("Ana");
        String out = run("Ana /sell 5", "give Ana STONE 5", "Ana /sell 0", "Ana /sell abc", "Ana /sell 1000000.5", "hold Ana 1",
                "Ana /sell 5", "hold Ana 0", "Ana /sell 1000000", "give Ana DIRT 1", "Ana /sell 3", "inv Ana");
        // The limit here is one listing. 1000000.5 is over the cap, but 1000000 itself is
        // accepted, so the cap is inclusive. The DIRT for $3 is then refused and stays in slot 0.
        has(out, "[Ana] Debes tener un item en la mano.", "[Ana] El precio debe ser mayor que 0.",
                "[Ana] Precio no válido. Uso: /sell <precio>", "[Ana] El precio máximo permitido es $1000000.0.",
                "[Ana] No puedes vender el menú de la isla.", "[Ana] ¡Item puesto en venta por $1000000.0!",
                "[Ana] Has alcanzado el límite de 1 items en venta.", "0: DIRT x1", "1: CHEST");
        lacks(out, "por $3.0");
    }

    @Test
    void buyingHandsOverTheItemAndTellsTheSeller() throws Exception {
        start();
        island("Ana");
        run("give Ana STONE 5", "Ana /sell 40", "join Bob");
        has(run("Bob /shop", "click Bob 13", "click Bob 55", "view Bob"), "View \"Tienda - Página 1\", 54 slots",
                "10: STONE x5 [, Precio: $40.0, Vendedor: Ana, Click para comprar]", "49: BARRIER x1 \"Volver\"");
        String out = run("click Bob 10", "inv Bob", "view Bob");
        // Bob gets the stack in slot 1 and Ana is told; the listing leaves both the page and
        // shops.yml.
        has(out, "[Bob] ¡Has comprado 5x STONE por $40.0!", "[Ana] ¡Bob ha comprado tu STONE por $40.0!", "1: STONE x5");
        lacks(out, "10: STONE");
        lacks(read("shops.yml"), "STONE");
    }

    @Test
    void viewsActOnTheListingTheyShowed() throws Exception {
        start();
        island("Ana");
        run("give Ana STONE 5", "Ana /sell 40", "give Ana SAND 4", "Ana /sell 10", "join Bob", "join Cid");
        // Ana opens Mis Ventas and Bob the buy page, both showing STONE at 10. Cid then buys the
        // STONE, so SAND now leads.
        run("Ana /shop", "click Ana 15", "Bob /shop", "click Bob 13", "Cid /shop", "click Cid 13", "click Cid 10");
        String out = run("click Bob 10", "click Ana 10", "inv Bob", "inv Ana", "view Ana");
        // Bob's and Ana's clicks on slot 10 neither buy nor withdraw the SAND. The trailing
        // newline matches only inventory lines, since view lines carry lore after the name.
        lacks(out, "[Bob] ¡Has comprado", "Has retirado", "SAND x4\n");
        has(out, "10: SAND x4 [, Precio: $10.0, Click para retirar]");
    }

    @Test
    void buyViewRefusesOwnAndFullInventoryAndPages() throws Exception {
        startWith("items_per_page", "1");
        island("Ana");
        run("give Ana STONE 5", "Ana /sell 40", "give Ana DIRT 2", "Ana /sell 7", "Ana /shop", "click Ana 13");
        String out = run("view Ana");
        // With one item per page, page 1 holds STONE with only a next arrow at 50, and page 2
        // holds DIRT with only a previous arrow at 48.
        has(out, "10: STONE x5", "50: ARROW x1 \"Página siguiente\"");
        lacks(out, "DIRT", "48: ARROW");
        has(run("click Ana 10"), "[Ana] No puedes comprar tus propios items.");
        out = run("click Ana 50", "view Ana");
        has(out, "View \"Tienda - Página 2\"", "10: DIRT x2 [, Precio: $7.0,", "48: ARROW x1 \"Página anterior\"");
        lacks(out, "STONE", "50: ARROW");
        has(run("click Ana 48", "view Ana"), "View \"Tienda - Página 1\"", "10: STONE x5");
        has(run("click Ana 49", "view Ana"), "View \"Tienda de Jugadores\"");
        run("join Bob");
        // 36 stacks of 64 DIRT, on top of the emerald he joined with, leave Bob no free slot, so
        // the purchase is refused and the listing stays.
        for (int i = 0; i < 36; i++) run("give Bob DIRT 64");
        out = run("Bob /shop", "click Bob 13", "click Bob 10", "view Bob");
        has(out, "[Bob] Tu inventario está lleno.", "10: STONE x5");
        lacks(out, "¡Has comprado");
    }

    @Test
    void mySalesListsOwnListingsAndGivesThemBack() throws Exception {
        start();
        island("Ana");
        run("join Bob", "Bob /sell 9", "give Ana STONE 5", "Ana /sell 40", "Ana /shop", "click Ana 15");
        String out = run("view Ana");
        has(out, "View \"Mis Ventas\"", "10: STONE x5 [, Precio: $40.0, Click para retirar]", "49: BARRIER x1 \"Volver\"");
        // Bob's emerald listing is absent, as this view shows only Ana's own listings.
        lacks(out, "EMERALD");
        out = run("click Ana 10", "inv Ana", "view Ana", "click Ana 49", "view Ana");
        has(out, "[Ana] Has retirado el item de la tienda.", "0: STONE x5", "Items en venta: 0,");
        lacks(out, "10: STONE");
        lacks(read("shops.yml"), "STONE");
    }

    @Test
    void listingsSurviveRestart() throws Exception {
        start();
        run("join Bob", "Bob /sell 50", "give Bob STONE 7", "Bob /sell 3");
        restart();
        has(run("join Bob", "join Ana", "Ana /shop", "click Ana 13", "view Ana"),
                "10: EMERALD x1 \"Crear Isla\" [Crea tu propia isla, Clic derecho para crear, , Precio: $50.0, Vendedor: Bob,",
                "11: STONE x7 [, Precio: $3.0, Vendedor: Bob,");
    }

    @Test
    void expiredListingsGoBackToTheSellerOnJoin() throws Exception {
        start();
        island("Ana");
        run("give Ana STONE 5", "Ana /sell 40", "give Ana DIRT 2", "Ana /sell 7", "stop");
        long now = System.currentTimeMillis();
        int[] n = {0};
        // Timestamps are rewritten in file order, with the one-element array serving as the
        // lambda's counter. The first, which the checks show is STONE's, is set to 8 days ago and
        // the second, DIRT's, to 6 days ago, at 86400000 ms per day.
        Files.writeString(data("shops.yml").toPath(), Pattern.compile("timestamp: \\d+").matcher(read("shops.yml"))
                .replaceAll(m -> "timestamp: " + (now - (n[0]++ == 0 ? 8 : 6) * 86400000L)));
        start();
        has(run("join Ana", "inv Ana"), "1: STONE x5");
        String out = run("Ana /shop", "click Ana 13", "view Ana");
        has(out, "10: DIRT x2");
        // Only the 8-day-old STONE is returned on join and removed; the 6-day-old DIRT stays
        // listed.
        lacks(out, "STONE");
        lacks(read("shops.yml"), "STONE");
    }
}

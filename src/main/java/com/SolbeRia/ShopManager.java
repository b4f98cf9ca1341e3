/*
 * Runs a player-to-player item market through chest menus: sellers list an item at a price, other
 * players take it, and sellers can withdraw their own listings. Every listing lives in playerShops
 * under its seller's UUID. Each change is written to shops.yml, which is read back on
 * construction, and expired listings are then handed back to their sellers. The click listener
 * recognises a menu only by its colored title and routes the click by raw slot number, so the
 * titles and slot positions in the open methods and in the handlers must stay in step. Each buy or
 * sales menu records the list it displayed in shownItems, and a click resolves against that record
 * before checking that the listing is still live.
 */
package com.SolbeRia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sistema de Tienda de Jugadores
 * Permite a los jugadores vender items entre ellos
 */
public class ShopManager implements Listener {
    private final SkyblockPlugin plugin;
    /**
     * Listings keyed by seller UUID; each list is mutable and shared by the handlers, and no shown
     * code leaves a seller mapped to an empty list.
     */
    private final Map<UUID, List<ShopItem>> playerShops;
    /**
     * Buy inventory most recently built for each player by openBuyGUI.
     */
    private final Map<UUID, Inventory> openShops;
    /**
     * Per player, the listings in the order the last buy or sales menu laid them out; click
     * handlers index into this rather than the live map, so a slot keeps meaning the item that was
     * drawn there.
     */
    private final Map<UUID, List<ShopItem>> shownItems;
    private File shopFile;
    /**
     * Set by loadShops; stays null if shops.yml could not be created, which makes saveShops return
     * without writing.
     */
    private FileConfiguration shopConfig;
    
    public ShopManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
        this.playerShops = new HashMap<>();
        this.openShops = new HashMap<>();
        this.shownItems = new HashMap<>();
        // Loading must come first: expiry walks playerShops, which is empty until loadShops fills
        // it.
        loadShops();
        cleanExpiredItems();
    }
    
    /**
     * Clase que representa un item en venta
     */
    public static class ShopItem {
        /**
         * Private copy of the stack; both constructors and getItem clone, so no caller can change
         * a listing's contents in place.
         */
        private final ItemStack item;
        private final double price;
        private final UUID seller;
        /**
         * Creation time in epoch milliseconds, compared against shop.expiration_days in
         * cleanExpiredItems.
         */
        private final long timestamp;
        
        public ShopItem(ItemStack item, double price, UUID seller) {
            this.item = item.clone();
            this.price = price;
            this.seller = seller;
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * Used by loadShops to restore a listing with its saved timestamp, so reloading does not
         * restart its expiry.
         */
        private ShopItem(ItemStack item, double price, UUID seller, long timestamp) {
            this.item = item.clone();
            this.price = price;
            this.seller = seller;
            this.timestamp = timestamp;
        }
        
        public ItemStack getItem() { return item.clone(); }
        public double getPrice() { return price; }
        public UUID getSeller() { return seller; }
        public long getTimestamp() { return timestamp; }
    }
    
    /**
     * Maneja los clicks en GUIs de la tienda
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can use these menus; other clickers are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        // Menus are identified solely by title, so these strings must match the titles built by
        // the open methods exactly, including the leading color code.
        String title = event.getView().getTitle();
        
        // Cancelar eventos en GUIs de la tienda
        if (title.startsWith(ChatColor.GREEN + "Tienda de Jugadores") ||
            title.startsWith(ChatColor.BLUE + "Tienda - Página") ||
            title.equals(ChatColor.YELLOW + "Mis Ventas") ||
            title.equals(ChatColor.GREEN + "Vender Items")) {
            // Cancelling every click, whether in the top menu or in the player's own inventory
            // below it, keeps items from being taken out of or placed into the menu.
            event.setCancelled(true);
        }
        
        // Prevenir vender el menú de isla
        if (title.equals(ChatColor.GREEN + "Vender Items")) {
            // A chest whose display name is the gold island menu name; returning here means
            // handleSellGUIClick is not reached for this click.
            ItemStack clicked = event.getCurrentItem();
            if (clicked != null && clicked.getType() == Material.CHEST && 
                clicked.hasItemMeta() && clicked.getItemMeta().getDisplayName().equals(ChatColor.GOLD + plugin.getMessage("island_menu_item_name"))) {
                player.sendMessage(ChatColor.RED + plugin.getMessage("cannot_sell_island_menu"));
                return;
            }
        }
        
        // Page menus are matched by prefix because the page number follows in the title.
        if (title.startsWith(ChatColor.GREEN + "Tienda de Jugadores")) {
            handleMainShopClick(player, event.getCurrentItem());
        } else if (title.startsWith(ChatColor.BLUE + "Tienda - Página")) {
            handleBuyShopClick(player, event.getRawSlot(), title);
        } else if (title.equals(ChatColor.YELLOW + "Mis Ventas")) {
            handleMyShopClick(player, event.getRawSlot());
        } else if (title.equals(ChatColor.GREEN + "Vender Items")) {
            handleSellGUIClick(player, event.getRawSlot(), event.getCurrentItem());
        }
    }
    
    /**
     * Maneja clicks en el menú principal de tienda
     */
    private void handleMainShopClick(Player player, ItemStack clicked) {
        // Buttons are told apart by both material and exact colored display name, matching what
        // openShopGUI sets at slots 11, 13 and 15.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        if (clicked.getType() == Material.EMERALD && clicked.hasItemMeta() && 
            clicked.getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Vender Item")) {
            openSellGUI(player);
        } else if (clicked.getType() == Material.DIAMOND && clicked.hasItemMeta() && 
                   clicked.getItemMeta().getDisplayName().equals(ChatColor.BLUE + "Comprar Items")) {
            openBuyGUI(player, 0);
        } else if (clicked.getType() == Material.GOLD_INGOT && clicked.hasItemMeta() && 
                   clicked.getItemMeta().getDisplayName().equals(ChatColor.YELLOW + "Mis Ventas")) {
            openMyShopGUI(player);
        }
    }
    
    /**
     * Maneja clicks en el GUI de compra
     */
    private void handleBuyShopClick(Player player, int slot, String title) {
        // Extraer número de página
        String[] parts = title.split("Página ");
        // The title ends with the one-based page number written by openBuyGUI, e.g. "Página 3"
        // splits to "3" and gives page index 2; anything unparseable ends the click.
        if (parts.length < 2) return;
        
        int page;
        try {
            page = Integer.parseInt(parts[1]) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        
        // Navegación entre páginas
        if (slot == 48 && page > 0) { // Página anterior
            openBuyGUI(player, page - 1);
            return;
        } else if (slot == 50) { // Página siguiente
            List<ShopItem> allItems = getAllShopItems();
            int itemsPerPage = plugin.getConfig().getInt("shop.items_per_page", 28);
            // Page count comes from the live listings, e.g. 29 listings at 28 per page gives
            // ceil(1.04) = 2 pages, so from page index 0 the next click opens index 1, and from
            // index 1 it does nothing.
            int maxPages = (int) Math.ceil((double) allItems.size() / itemsPerPage);
            if (page + 1 < maxPages) {
                openBuyGUI(player, page + 1);
            }
            return;
        } else if (slot == 49) { // Volver
            openShopGUI(player);
            return;
        }
        
        // Click en item para comprar, sobre la lista que se mostró al abrir la página
        List<ShopItem> allItems = shownItems.get(player.getUniqueId());
        // Must equal the value openBuyGUI used when the page was drawn, or the index below points
        // to a different listing.
        int itemsPerPage = plugin.getConfig().getInt("shop.items_per_page", 28);
        
        int[] validSlots = getValidItemSlots();
        int slotIndex = -1;
        // Turns the raw slot into its position among the 28 item slots; border and button slots
        // leave -1 and are ignored.
        for (int i = 0; i < validSlots.length; i++) {
            if (validSlots[i] == slot) {
                slotIndex = i;
                break;
            }
        }
        if (slotIndex == -1) return;
        
        // Example: on page index 1 with 28 per page, slot 21 is the tenth item slot (index 9), so
        // the listing is entry 37 of the shown list.
        int itemIndex = page * itemsPerPage + slotIndex;
        if (itemIndex >= allItems.size()) return;
        
        ShopItem shopItem = allItems.get(itemIndex);
        // ShopItem does not override equals, so this checks by identity that the very instance
        // shown is still listed; a listing already taken or withdrawn just redraws the page
        // instead of being handed out twice.
        if (!getAllShopItems().contains(shopItem)) { // Ya vendido o retirado: mostrar la tienda actual
            openBuyGUI(player, page);
            return;
        }
        buyItem(player, shopItem, page);
    }
    
    /**
     * Maneja clicks en el GUI de mis ventas
     */
    private void handleMyShopClick(Player player, int slot) {
        // Live list of this player's listings, or a fresh empty list when they have none, in which
        // case the contains check below fails.
        List<ShopItem> myItems = playerShops.getOrDefault(player.getUniqueId(), new ArrayList<>());
        
        if (slot == 49) { // Volver
            openShopGUI(player);
            return;
        }
        
        int[] validSlots = getValidItemSlots();
        int slotIndex = -1;
        for (int i = 0; i < validSlots.length; i++) {
            if (validSlots[i] == slot) {
                slotIndex = i;
                break;
            }
        }
        List<ShopItem> shown = shownItems.get(player.getUniqueId());
        // The slot maps to the list copied when the sales menu opened, so a slot past its end, or
        // off the item grid, does nothing.
        if (slotIndex == -1 || slotIndex >= shown.size()) return;
        
        ShopItem shopItem = shown.get(slotIndex);
        if (!myItems.contains(shopItem)) { // Ya comprado: mostrar las ventas actuales
            openMyShopGUI(player);
            return;
        }
        // A firstEmpty of -1 means no free slot; refusing here keeps the listing rather than
        // handing over a stack with nowhere to go.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("inventory_full"));
            return;
        }
        
        // Recuperar item
        player.getInventory().addItem(shopItem.getItem());
        // Removed after the item is given back, and the seller's key is dropped when the list
        // empties so playerShops keeps no empty lists.
        myItems.remove(shopItem);
        
        if (myItems.isEmpty()) {
            playerShops.remove(player.getUniqueId());
        }
        
        player.sendMessage(ChatColor.GREEN + plugin.getMessage("item_removed"));
        // Saving writes the change to shops.yml at once; reopening rebuilds the menu and its
        // shownItems snapshot.
        saveShops();
        openMyShopGUI(player);
    }
    
    /**
     * Maneja clicks en el GUI de vender
     */
    private void handleSellGUIClick(Player player, int slot, ItemStack clicked) {
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // Prevenir vender el menú de isla
        if (clicked.getType() == Material.CHEST && 
            clicked.hasItemMeta() && clicked.getItemMeta().getDisplayName().equals(ChatColor.GOLD + plugin.getMessage("island_menu_item_name"))) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("cannot_sell_island_menu"));
            return;
        }
        
        // Botón de vender item en mano
        if (slot == 49 && clicked.getType() == Material.GREEN_WOOL) {
            ItemStack itemInHand = player.getInventory().getItemInMainHand();
            if (itemInHand != null && itemInHand.getType() != Material.AIR) {
                // Verificar de nuevo por seguridad
                if (itemInHand.getType() == Material.CHEST && 
                    itemInHand.hasItemMeta() && itemInHand.getItemMeta().getDisplayName().equals(ChatColor.GOLD + plugin.getMessage("island_menu_item_name"))) {
                    player.sendMessage(ChatColor.RED + plugin.getMessage("cannot_sell_island_menu"));
                    return;
                }
                
                player.sendMessage(ChatColor.YELLOW + plugin.getMessage("enter_price"));
                player.sendMessage(ChatColor.GRAY + plugin.getMessage("price_example"));
                // The menu closes and the stack is handed to the plugin's setAwaitingPrice along
                // with the player, right after the price prompt is sent in chat.
                player.closeInventory();
                plugin.setAwaitingPrice(player, itemInHand);
            } else {
                player.sendMessage(ChatColor.RED + plugin.getMessage("item_in_hand_required"));
            }
            return;
        }
        
        // Botón volver
        if (slot == 45 && clicked.getType() == Material.RED_WOOL) {
            openShopGUI(player);
            return;
        }
        
        // Click en items del inventario del jugador
        if (slot >= 9 && slot <= 44) { // Items del inventario del jugador
            ItemStack[] playerInventory = player.getInventory().getContents();
            int inventorySlot = slot - 9; // Ajustar índice
            
            if (inventorySlot < playerInventory.length && 
                playerInventory[inventorySlot] != null && 
                playerInventory[inventorySlot].getType() != Material.AIR) {
                
                // This is the stack from getContents, not the lore-decorated copy shown in the
                // menu, so the listing does not carry the selection hint.
                ItemStack selectedItem = playerInventory[inventorySlot];
                
                // Verificar que no sea el menú de isla
                if (selectedItem.getType() == Material.CHEST && 
                    selectedItem.hasItemMeta() && selectedItem.getItemMeta().getDisplayName().equals(ChatColor.GOLD + plugin.getMessage("island_menu_item_name"))) {
                    player.sendMessage(ChatColor.RED + plugin.getMessage("cannot_sell_island_menu"));
                    return;
                }
                
                // Pedir el precio al jugador
                player.sendMessage(ChatColor.YELLOW + plugin.getMessage("enter_price"));
                player.sendMessage(ChatColor.GRAY + plugin.getMessage("price_example"));
                player.closeInventory();
                plugin.setAwaitingPrice(player, selectedItem);
            }
        }
    }
    
    /**
     * Compra un item de la tienda
     */
    private void buyItem(Player buyer, ShopItem shopItem, int currentPage) {
        // A seller cannot take their own listing; they withdraw it from the sales menu instead.
        if (buyer.getUniqueId().equals(shopItem.getSeller())) {
            buyer.sendMessage(ChatColor.RED + plugin.getMessage("cannot_buy_own"));
            return;
        }
        
        if (buyer.getInventory().firstEmpty() == -1) {
            buyer.sendMessage(ChatColor.RED + plugin.getMessage("inventory_full"));
            return;
        }
        
        // Transferir item
        buyer.getInventory().addItem(shopItem.getItem());
        
        // Remover de la lista del vendedor
        List<ShopItem> sellerItems = playerShops.get(shopItem.getSeller());
        // The listing is removed by identity from the seller's live list, and a seller key whose
        // list empties is dropped as in the other handlers.
        if (sellerItems != null) {
            sellerItems.remove(shopItem);
            if (sellerItems.isEmpty()) {
                playerShops.remove(shopItem.getSeller());
            }
        }
        
        // getItem returns a fresh clone on each call, so reading amount and type here is
        // unaffected by the stack already given to the buyer.
        buyer.sendMessage(ChatColor.GREEN + plugin.getMessage("item_sold")
            .replace("{amount}", String.valueOf(shopItem.getItem().getAmount()))
            .replace("{item}", shopItem.getItem().getType().name())
            .replace("{price}", String.valueOf(shopItem.getPrice())));
        
        // Notificar al vendedor si está online
        Player seller = Bukkit.getPlayer(shopItem.getSeller());
        // Bukkit.getPlayer finds only online players, so offline sellers get no message.
        if (seller != null && seller.isOnline()) {
            seller.sendMessage(ChatColor.GREEN + plugin.getMessage("your_item_bought")
                .replace("{buyer}", buyer.getName())
                .replace("{item}", shopItem.getItem().getType().name())
                .replace("{price}", String.valueOf(shopItem.getPrice())));
        }
        
        // Saving after every change means a restart reloads the current listings; redrawing the
        // same page refreshes the buyer's shown snapshot.
        saveShops();
        openBuyGUI(buyer, currentPage);
    }
    
    /**
     * Obtiene todos los items de la tienda
     */
    private List<ShopItem> getAllShopItems() {
        // Flattens the per-seller lists into a new list in the iteration order of a HashMap, which
        // can change as sellers are added or removed; that is why clicks on a page are resolved
        // through shownItems.
        List<ShopItem> allItems = new ArrayList<>();
        for (List<ShopItem> items : playerShops.values()) {
            allItems.addAll(items);
        }
        return allItems;
    }
    
    /**
     * Obtiene los slots válidos para items en el GUI
     */
    private int[] getValidItemSlots() {
        // Yields 28 slots, rows 1 to 4 and columns 1 to 7: 10-16, 19-25, 28-34 and 37-43. Slots
        // 17, 26 and 35 fall in column 8, and 18, 27 and 36 in column 0. The count matches the
        // default shop.items_per_page.
        List<Integer> slots = new ArrayList<>();
        
        // Filas 1 a 4 (slots 10-43) - evitar bordes
        for (int i = 10; i <= 43; i++) {
            if (i % 9 != 0 && i % 9 != 8) { // Evitar columnas 0 y 8
                slots.add(i);
            }
        }
        
        return slots.stream().mapToInt(i -> i).toArray();
    }
    
    /**
     * Abre el GUI principal de la tienda
     */
    public void openShopGUI(Player player) {
        // Three rows of 27 slots; the title must stay as it is, because onInventoryClick matches
        // it by prefix.
        Inventory shopGUI = Bukkit.createInventory(null, 27, ChatColor.GREEN + "Tienda de Jugadores");
        
        // Decoración
        ItemStack border = createBorderItem();
        for (int i = 0; i < 27; i++) {
            // Borders fill the top row (0-8) and the bottom row (18-26), leaving the middle row
            // for the buttons at 11, 13 and 15.
            if (i < 9 || i > 17) {
                shopGUI.setItem(i, border);
            }
        }
        
        // Botón Vender
        ItemStack sellButton = new ItemStack(Material.EMERALD);
        ItemMeta sellMeta = sellButton.getItemMeta();
        sellMeta.setDisplayName(ChatColor.GREEN + "Vender Item");
        sellMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Pon tus items a la venta",
            ChatColor.YELLOW + "Click para abrir"
        ));
        sellButton.setItemMeta(sellMeta);
        shopGUI.setItem(11, sellButton);
        
        // Botón Comprar
        ItemStack buyButton = new ItemStack(Material.DIAMOND);
        ItemMeta buyMeta = buyButton.getItemMeta();
        buyMeta.setDisplayName(ChatColor.BLUE + "Comprar Items");
        buyMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Ve todos los items disponibles",
            ChatColor.YELLOW + "Click para abrir"
        ));
        buyButton.setItemMeta(buyMeta);
        shopGUI.setItem(13, buyButton);
        
        // Botón Mis Ventas
        ItemStack myShopButton = new ItemStack(Material.GOLD_INGOT);
        ItemMeta myShopMeta = myShopButton.getItemMeta();
        myShopMeta.setDisplayName(ChatColor.YELLOW + "Mis Ventas");
        // Counts this player's listings without storing the fallback list in the map.
        int myItemsCount = playerShops.getOrDefault(player.getUniqueId(), new ArrayList<>()).size();
        myShopMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Gestiona tus items en venta",
            ChatColor.GRAY + "Items en venta: " + ChatColor.YELLOW + myItemsCount,
            ChatColor.YELLOW + "Click para abrir"
        ));
        myShopButton.setItemMeta(myShopMeta);
        shopGUI.setItem(15, myShopButton);
        
        player.openInventory(shopGUI);
    }
    
    /**
     * Abre el GUI de compra con paginación
     */
    public void openBuyGUI(Player player, int page) {
        List<ShopItem> allItems = getAllShopItems();
        int itemsPerPage = plugin.getConfig().getInt("shop.items_per_page", 28);
        // At least one page, so an empty shop still opens page 1; e.g. 57 listings at 28 per page
        // gives ceil(2.04) = 3 pages.
        int maxPages = Math.max(1, (int) Math.ceil((double) allItems.size() / itemsPerPage));
        
        // Clamping lets callers pass a stale page index after listings shrink, e.g. page index 2
        // with only 2 pages left shows index 1.
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;
        
        // The one-based page number at the end of the title is what handleBuyShopClick parses to
        // know the page.
        Inventory buyGUI = Bukkit.createInventory(null, 54, ChatColor.BLUE + "Tienda - Página " + (page + 1));
        
        // Decoración
        ItemStack border = createBorderItem();
        // Borders cover rows 0 and 5 and columns 0 and 8, the slots that getValidItemSlots leaves
        // out.
        for (int i = 0; i < 9; i++) {
            buyGUI.setItem(i, border);
            buyGUI.setItem(i + 45, border);
        }
        for (int i = 0; i < 54; i += 9) {
            buyGUI.setItem(i, border);
            buyGUI.setItem(i + 8, border);
        }
        
        // Mostrar items de la página actual
        int startIndex = page * itemsPerPage;
        // Example: page index 1 with 28 per page and 40 listings shows entries 28 to 39.
        int endIndex = Math.min(startIndex + itemsPerPage, allItems.size());
        
        // Usar solo los slots válidos para items
        int[] validSlots = getValidItemSlots();
        
        for (int i = startIndex; i < endIndex; i++) {
            int slotIndex = i - startIndex;
            // Placing stops once all 28 item slots are used.
            if (slotIndex >= validSlots.length) break;
            
            ShopItem shopItem = allItems.get(i);
            // The copy gets extra lore for price, seller name and a click hint; the stored listing
            // keeps its own lore.
            ItemStack displayItem = shopItem.getItem().clone();
            ItemMeta meta = displayItem.getItemMeta();
            
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.GOLD + "Precio: $" + shopItem.getPrice());
            lore.add(ChatColor.GRAY + "Vendedor: " + Bukkit.getOfflinePlayer(shopItem.getSeller()).getName());
            lore.add(ChatColor.GREEN + "Click para comprar");
            
            meta.setLore(lore);
            displayItem.setItemMeta(meta);
            
            buyGUI.setItem(validSlots[slotIndex], displayItem);
        }
        
        // Botones de navegación
        if (page > 0) {
            ItemStack prevPage = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevPage.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Página anterior");
            prevPage.setItemMeta(prevMeta);
            buyGUI.setItem(48, prevPage);
        }
        
        if (page + 1 < maxPages) {
            ItemStack nextPage = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextPage.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Página siguiente");
            nextPage.setItemMeta(nextMeta);
            buyGUI.setItem(50, nextPage);
        }
        
        // Botón volver
        ItemStack backButton = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Volver");
        backButton.setItemMeta(backMeta);
        buyGUI.setItem(49, backButton);
        
        openShops.put(player.getUniqueId(), buyGUI);
        // The flattened list built at the top is a new list, so it keeps this page's order even
        // after playerShops changes.
        shownItems.put(player.getUniqueId(), allItems);
        player.openInventory(buyGUI);
    }
    
    /**
     * Abre el GUI de mis ventas
     */
    public void openMyShopGUI(Player player) {
        Inventory myShopGUI = Bukkit.createInventory(null, 54, ChatColor.YELLOW + "Mis Ventas");
        
        // Decoración
        ItemStack border = createBorderItem();
        for (int i = 0; i < 9; i++) {
            myShopGUI.setItem(i, border);
            myShopGUI.setItem(i + 45, border);
        }
        for (int i = 0; i < 54; i += 9) {
            myShopGUI.setItem(i, border);
            myShopGUI.setItem(i + 8, border);
        }
        
        // Mostrar items del jugador
        List<ShopItem> myItems = playerShops.getOrDefault(player.getUniqueId(), new ArrayList<>());
        int[] validSlots = getValidItemSlots();
        
        // At most 28 listings are drawn, one per item slot, in the order of the seller's list.
        for (int i = 0; i < Math.min(myItems.size(), validSlots.length); i++) {
            ShopItem shopItem = myItems.get(i);
            ItemStack displayItem = shopItem.getItem().clone();
            ItemMeta meta = displayItem.getItemMeta();
            
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.GOLD + "Precio: $" + shopItem.getPrice());
            lore.add(ChatColor.RED + "Click para retirar");
            
            meta.setLore(lore);
            displayItem.setItemMeta(meta);
            
            myShopGUI.setItem(validSlots[i], displayItem);
        }
        
        // Botón volver
        ItemStack backButton = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Volver");
        backButton.setItemMeta(backMeta);
        myShopGUI.setItem(49, backButton);
        
        // A copy is stored because myItems is the live list that withdrawals and purchases change.
        shownItems.put(player.getUniqueId(), new ArrayList<>(myItems));
        player.openInventory(myShopGUI);
    }
    
    /**
     * Abre el GUI para vender items
     */
    public void openSellGUI(Player player) {
        Inventory sellGUI = Bukkit.createInventory(null, 54, ChatColor.GREEN + "Vender Items");
        
        // Inventario del jugador (filas 1-4, slots 9-44)
        ItemStack[] contents = player.getInventory().getContents();
        // Only the first 36 inventory indices are copied, to slots 9 to 44; the mapping i + 9 must
        // match the slot - 9 used in handleSellGUIClick.
        for (int i = 0; i < Math.min(contents.length, 36); i++) {
            if (contents[i] != null && contents[i].getType() != Material.AIR) {
                ItemStack displayItem = contents[i].clone();
                ItemMeta meta = displayItem.getItemMeta();
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + "Click para seleccionar este item");
                lore.add(ChatColor.YELLOW + "O usa el item en tu mano principal");
                meta.setLore(lore);
                displayItem.setItemMeta(meta);
                
                sellGUI.setItem(i + 9, displayItem); // Empezar desde el slot 9
            }
        }
        
        // Botón confirmar
        ItemStack confirmButton = new ItemStack(Material.GREEN_WOOL);
        ItemMeta confirmMeta = confirmButton.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Vender Item en Mano");
        confirmMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Ten el item en tu mano principal",
            ChatColor.GRAY + "Click aquí y luego escribe el precio",
            ChatColor.YELLOW + "Ejemplo: 100.50"
        ));
        confirmButton.setItemMeta(confirmMeta);
        // Handlers recognise these buttons by slot 49 or 45 together with the wool material.
        sellGUI.setItem(49, confirmButton);
        
        // Botón cancelar
        ItemStack cancelButton = new ItemStack(Material.RED_WOOL);
        ItemMeta cancelMeta = cancelButton.getItemMeta();
        cancelMeta.setDisplayName(ChatColor.RED + "Volver");
        cancelButton.setItemMeta(cancelMeta);
        sellGUI.setItem(45, cancelButton);
        
        player.openInventory(sellGUI);
    }
    
    /**
     * Crea un item de decoración para bordes
     */
    private ItemStack createBorderItem() {
        ItemStack border = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        // A single space as the name hides the pane's default item name on hover.
        borderMeta.setDisplayName(" ");
        border.setItemMeta(borderMeta);
        return border;
    }
    
    /**
     * Añade un item a la tienda del jugador
     */
    public void addItemToShop(Player seller, ItemStack item, double price) {
        UUID sellerId = seller.getUniqueId();
        // May be a new list not yet in the map; it is stored only after every check passes and the
        // listing is added.
        List<ShopItem> sellerItems = playerShops.getOrDefault(sellerId, new ArrayList<>());
        
        // Verificar límite de items por jugador
        int maxItems = plugin.getConfig().getInt("shop.max_items_per_player", 20);
        if (sellerItems.size() >= maxItems) {
            seller.sendMessage(ChatColor.RED + plugin.getMessage("max_items_reached").replace("{max_items}", String.valueOf(maxItems)));
            return;
        }
        
        // Verificar precio válido
        if (price <= 0) {
            seller.sendMessage(ChatColor.RED + plugin.getMessage("invalid_price"));
            return;
        }
        
        // Verificar precio máximo
        double maxPrice = plugin.getConfig().getDouble("shop.max_price", 1000000);
        if (price > maxPrice) {
            seller.sendMessage(ChatColor.RED + plugin.getMessage("price_too_high").replace("{max_price}", String.valueOf(maxPrice)));
            return;
        }
        
        // Verificar que no sea el menú de isla
        if (item.getType() == Material.CHEST && 
            item.hasItemMeta() && item.getItemMeta().getDisplayName().equals(ChatColor.GOLD + plugin.getMessage("island_menu_item_name"))) {
            seller.sendMessage(ChatColor.RED + plugin.getMessage("cannot_sell_island_menu"));
            return;
        }
        
        // Remover item del inventario del vendedor
        boolean itemRemoved = false;
        // All checks run before this point, so a refused listing leaves the inventory untouched.
        ItemStack[] inventory = seller.getInventory().getContents();
        for (int i = 0; i < inventory.length; i++) {
            // Takes from the first similar stack that alone holds at least the requested amount,
            // without combining stacks; e.g. asking for 16 from stacks of 10 and 20 skips the 10
            // and leaves 4 in the 20.
            if (inventory[i] != null && inventory[i].isSimilar(item) && inventory[i].getAmount() >= item.getAmount()) {
                if (inventory[i].getAmount() == item.getAmount()) {
                    // An exact match clears the slot instead of leaving a stack with an amount of
                    // zero.
                    seller.getInventory().setItem(i, null);
                } else {
                    inventory[i].setAmount(inventory[i].getAmount() - item.getAmount());
                }
                itemRemoved = true;
                break;
            }
        }
        
        if (!itemRemoved) {
            seller.sendMessage(ChatColor.RED + "No tienes suficientes items de este tipo.");
            return;
        }
        
        // Añadir a la lista de items en venta
        ShopItem shopItem = new ShopItem(item, price, sellerId);
        sellerItems.add(shopItem);
        // The put is needed when the list came from the getOrDefault fallback and is not yet in
        // the map.
        playerShops.put(sellerId, sellerItems);
        
        seller.sendMessage(ChatColor.GREEN + "¡Item puesto en venta por $" + price + "!");
        saveShops();
    }
    
    /**
     * Carga las tiendas desde el archivo
     */
    public void loadShops() {
        // shops.yml sits in the plugin's data folder; a missing file is created empty, and if that
        // fails shopConfig stays unset and nothing is loaded.
        shopFile = new File(plugin.getDataFolder(), "shops.yml");
        if (!shopFile.exists()) {
            try {
                shopFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("No se pudo crear el archivo shops.yml: " + e.getMessage());
                return;
            }
        }
        
        shopConfig = YamlConfiguration.loadConfiguration(shopFile);
        
        // Each top-level key is a seller UUID whose value is a list of maps with item, price,
        // seller and timestamp, the layout saveShops writes.
        for (String key : shopConfig.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(key);
                List<ShopItem> items = new ArrayList<>();
                
                if (shopConfig.isList(key)) {
                    List<Map<?, ?>> itemList = shopConfig.getMapList(key);
                    for (Map<?, ?> itemData : itemList) {
                        try {
                            // The item comes back as an ItemStack because saveShops stored one and
                            // Bukkit's YAML serialises it; a wrong type or missing field throws,
                            // and only that entry is skipped with a warning.
                            ItemStack item = (ItemStack) itemData.get("item");
                            double price = ((Number) itemData.get("price")).doubleValue();
                            UUID seller = UUID.fromString((String) itemData.get("seller"));
                            // Entries without a timestamp get the load time, which starts their
                            // expiry period afresh.
                            long timestamp = itemData.containsKey("timestamp") ? 
                                ((Number) itemData.get("timestamp")).longValue() : 
                                System.currentTimeMillis();
                            
                            if (item != null) {
                                ShopItem shopItem = new ShopItem(item, price, seller, timestamp);
                                items.add(shopItem);
                            }
                        } catch (Exception e) {
                            plugin.getLogger().warning("Error cargando item de tienda: " + e.getMessage());
                        }
                    }
                }
                
                // Sellers with no readable entries are left out, so the map holds no empty lists.
                if (!items.isEmpty()) {
                    playerShops.put(playerId, items);
                }
            } catch (Exception e) {
                // A key that is not a UUID lands here, and its whole list is skipped.
                plugin.getLogger().warning("Error cargando shop para " + key + ": " + e.getMessage());
            }
        }
        
        plugin.getLogger().info("Cargadas " + playerShops.size() + " tiendas de jugadores.");
    }
    
    /**
     * Guarda las tiendas al archivo
     */
    public void saveShops() {
        // There is nothing to write to when loadShops could not create the file.
        if (shopConfig == null) return;
        
        // Limpiar configuración anterior
        for (String key : shopConfig.getKeys(false)) {
            shopConfig.set(key, null);
        }
        
        // Guardar todas las tiendas
        for (Map.Entry<UUID, List<ShopItem>> entry : playerShops.entrySet()) {
            List<Map<String, Object>> items = new ArrayList<>();
            
            for (ShopItem shopItem : entry.getValue()) {
                // These are the keys loadShops reads; the timestamp is kept so expiry survives a
                // restart.
                Map<String, Object> itemData = new HashMap<>();
                itemData.put("item", shopItem.getItem());
                itemData.put("price", shopItem.getPrice());
                itemData.put("seller", shopItem.getSeller().toString());
                itemData.put("timestamp", shopItem.getTimestamp());
                items.add(itemData);
            }
            
            shopConfig.set(entry.getKey().toString(), items);
        }
        
        try {
            // Every change rewrites the whole file; a failed write only logs a warning, and the
            // in-memory map stays as it is.
            shopConfig.save(shopFile);
        } catch (IOException e) {
            plugin.getLogger().warning("No se pudo guardar shops.yml: " + e.getMessage());
        }
    }
    
    /**
     * Limpia items expirados
     */
    public void cleanExpiredItems() {
        // Converts days to milliseconds in long arithmetic, since getLong returns a long; the
        // default of 7 days is 604,800,000 ms.
        long expirationTime = plugin.getConfig().getLong("shop.expiration_days", 7) * 24 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        int removedItems = 0;
        
        Iterator<Map.Entry<UUID, List<ShopItem>>> shopIterator = playerShops.entrySet().iterator();
        while (shopIterator.hasNext()) {
            Map.Entry<UUID, List<ShopItem>> entry = shopIterator.next();
            List<ShopItem> items = entry.getValue();
            
            Iterator<ShopItem> itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                ShopItem item = itemIterator.next();
                // A listing must be strictly older than the period to count as expired.
                if (currentTime - item.getTimestamp() > expirationTime) {
                    // Vuelve al vendedor; si no está conectado o no tiene sitio, sigue en venta
                    Player seller = Bukkit.getPlayer(item.getSeller());
                    // getPlayer returns null for offline sellers, and a firstEmpty of -1 means no
                    // free slot; either way the listing stays on sale and is checked again on a
                    // later call.
                    if (seller == null || seller.getInventory().firstEmpty() == -1) continue;
                    seller.getInventory().addItem(item.getItem());
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    itemIterator.remove();
                    removedItems++;
                }
            }
            
            if (items.isEmpty()) {
                // Empty seller entries are removed through the outer iterator for the same reason.
                shopIterator.remove();
            }
        }
        
        // The file is rewritten only when something was returned.
        if (removedItems > 0) {
            plugin.getLogger().info("Eliminados " + removedItems + " items expirados de las tiendas.");
            saveShops();
        }
    }
    
    // Métodos de acceso
    public Map<UUID, List<ShopItem>> getAllPlayerShops() {
        // A new map, but the lists inside are the same instances as in playerShops.
        return new HashMap<>(playerShops);
    }
    
    public List<ShopItem> getPlayerShop(UUID playerId) {
        // A copy, so callers cannot change the seller's live list through it.
        return new ArrayList<>(playerShops.getOrDefault(playerId, new ArrayList<>()));
    }
    
    public int getTotalItemsInShop() {
        // Builds the flattened list only to count it.
        return getAllShopItems().size();
    }
}

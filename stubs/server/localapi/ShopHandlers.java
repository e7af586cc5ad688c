/*
 * Local stand-in API server: money and items. The coin store (packs, reservations, cancels; coins are
 * granted only for a paid store receipt, which the store stand-in never gives) and the daily check-in
 * (a 7-day cycle of coin and experience rewards, one check-in per calendar day), and gem membership
 * (gems earned by the coins spent in the calendar month; more gems give a higher coin rebate), and the
 * item shop (packages of decoration items bought with coins) with each user's inventory of items, and
 * the VIP membership (a monthly store subscription; like coins, it starts only for a paid store receipt).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class ShopHandlers {

    /** A coin pack of the store: paid coins plus free bonus coins for a price. */
    static final class CoinPack {
        final String itemId;
        final int coin;
        final int freeCoin;
        final double price;

        CoinPack(String itemId, int coin, int freeCoin, double price) {
            this.itemId = itemId;
            this.coin = coin;
            this.freeCoin = freeCoin;
            this.price = price;
        }
    }

    /** A store order reserved before the store is asked to charge; RESERVED until paid or cancelled. */
    static final class Reservation {
        long id;
        long userId;
        String productId;
        String status = "RESERVED";
    }

    /** One day of the check-in cycle: a reward of coins or experience points. */
    static final class DayReward {
        final int day;
        final String type;
        final int amount;

        DayReward(int day, String type, int amount) {
            this.day = day;
            this.type = type;
            this.amount = amount;
        }
    }

    /** A user's check-ins: days attended in the current cycle and the date of the last one. */
    static final class Attendance {
        int attendedDays;
        java.time.LocalDate last;
        long exp;
    }

    static final DayReward[] CHECK_IN_CYCLE = {
        new DayReward(1, "COIN", 10), new DayReward(2, "EXP", 50), new DayReward(3, "COIN", 10),
        new DayReward(4, "EXP", 100), new DayReward(5, "COIN", 20), new DayReward(6, "EXP", 150),
        new DayReward(7, "COIN", 50),
    };

    static final int COINS_PER_GEM = 30;
    static final int MAX_GEMS = 10;
    static final int GEMS_FOR_CS_HOTLINE = 5;
    /** Gem count to coin rebate percentage. */
    static final int[][] GEM_REBATES = {{1, 1}, {3, 3}, {5, 5}};

    /** GemMembershipMetaView, as the misc config carries it. */
    static JsonObject gemMeta() {
        JsonArray rebates = new JsonArray();
        for (int[] r : GEM_REBATES) {
            JsonObject v = new JsonObject();
            v.addProperty("gemCount", r[0]);
            v.addProperty("coinRebatePercentage", r[1]);
            rebates.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("coinPerGem", COINS_PER_GEM);
        o.addProperty("gemCountForCsHotline", GEMS_FOR_CS_HOTLINE);
        o.add("gemMembershipCoinRebate", rebates);
        o.addProperty("maxGemCount", MAX_GEMS);
        return o;
    }

    /** A decoration item of the catalog (the app's ItemMetaView). */
    static final class Item {
        final long itemId;
        final String type;
        final String name;

        Item(long itemId, String type, String name) {
            this.itemId = itemId;
            this.type = type;
            this.name = name;
        }
    }

    /** A package of the item shop: one item (SINGLE) for a number of days, for coins. */
    static final class ShopPackage {
        final long id;
        final long categoryId;
        final String title;
        final long price;
        final long itemId;
        final long durationSec;

        ShopPackage(long id, long categoryId, String title, long price, long itemId, long durationSec) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.price = price;
            this.itemId = itemId;
            this.durationSec = durationSec;
        }
    }

    /** An item a user holds until expireTime; EQUIPPED or UNEQUIPPED. */
    static final class OwnedItem {
        long itemId;
        String equipStatus = "UNEQUIPPED";
        long expireTime;
    }

    static final long ITEMS_UPDATED = 1700000000000L;
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, String> shopCategories = new LinkedHashMap<>();
    final Map<Long, ShopPackage> shopPackages = new LinkedHashMap<>();
    /** User id to the items the user holds, by item id. */
    final Map<Long, Map<Long, OwnedItem>> inventories = new java.util.HashMap<>();
    private final java.util.Set<Long> inventoryNews = new java.util.HashSet<>();

    private final LocalApiServer srv;
    private final State state;
    final Map<String, CoinPack> packs = new LinkedHashMap<>();
    final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    final Map<Long, Attendance> attendance = new java.util.HashMap<>();
    private long nextReserveId = 9001;

    /** A new store order of the user's, RESERVED until paid or cancelled. */
    private Reservation reserve(State.User u, String productId) {
        Reservation r = new Reservation();
        r.id = nextReserveId++;
        r.userId = u.id;
        r.productId = productId;
        reservations.put(r.id, r);
        return r;
    }

    /** The VIP subscription of the store: one monthly product. */
    static final String VIP_PRODUCT = "vip_monthly";
    static final double VIP_PRICE = 4.99;
    /** User id to the end of the user's paid VIP period. */
    final Map<Long, Long> vipUntil = new java.util.HashMap<>();

    ShopHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
        addPack(new CoinPack("coin_100", 100, 0, 0.99));
        addPack(new CoinPack("coin_550", 500, 50, 4.99));
        addPack(new CoinPack("coin_1200", 1000, 200, 9.99));
        items.put(301L, new Item(301, "FRAME", "Gold frame"));
        items.put(302L, new Item(302, "FRAME", "Silver frame"));
        shopCategories.put(1L, "Frames");
        shopPackages.put(701L, new ShopPackage(701, 1, "Gold frame (7 days)", 30, 301, 7 * 24 * 3600));
        shopPackages.put(702L, new ShopPackage(702, 1, "Silver frame (7 days)", 20, 302, 7 * 24 * 3600));
    }

    private void addPack(CoinPack p) {
        packs.put(p.itemId, p);
    }

    private Attendance attendanceOf(State.User u) {
        Attendance a = attendance.computeIfAbsent(u.id, k -> new Attendance());
        java.time.LocalDate today = java.time.LocalDate.now();
        // a finished cycle, or a missed day, starts the cycle again
        if (a.last != null && !a.last.equals(today)
                && (a.attendedDays >= CHECK_IN_CYCLE.length || a.last.plusDays(1).isBefore(today))) {
            a.attendedDays = 0;
        }
        return a;
    }

    private static JsonObject dayReward(DayReward r) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", r.amount);
        o.addProperty("commonAmount", r.amount);
        o.addProperty("day", r.day);
        o.addProperty("rewardType", r.type);
        o.addProperty("vipUser", false);
        o.addProperty("extraAmountForVIP", 0);
        return o;
    }

    /** ItemMetaListView: the catalog, as /item/getMetaList serves it. */
    JsonObject itemMetas() {
        JsonArray a = new JsonArray();
        for (Item i : items.values()) {
            JsonObject v = new JsonObject();
            v.addProperty("itemId", i.itemId);
            v.addProperty("defaultItemId", 0);
            v.addProperty("defaultEquip", false);
            v.addProperty("updatedTime", ITEMS_UPDATED);
            v.addProperty("name", i.name);
            v.addProperty("itemType", i.type);
            v.add("data", new JsonObject());
            a.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("itemMetaViewList", a);
        return o;
    }

    private JsonObject packageView(ShopPackage p) {
        JsonObject product = new JsonObject();
        product.addProperty("itemId", p.itemId);
        product.addProperty("durationSec", p.durationSec);
        product.addProperty("amount", 1);
        product.addProperty("title", items.get(p.itemId).name);
        product.addProperty("listImageUrl", "");
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("packageType", "SINGLE");
        o.addProperty("saleStatus", "ON_SALE");
        o.addProperty("title", p.title);
        o.add("expireTime", null);
        o.add("remainCount", null);
        o.addProperty("price", p.price);
        o.addProperty("salePrice", 0);
        o.addProperty("listImageUrl", "");
        o.addProperty("detailImageUrl", "");
        o.add("productList", products);
        o.add("options", new JsonArray());
        return o;
    }

    private Map<Long, OwnedItem> inventoryOf(State.User u) {
        Map<Long, OwnedItem> inv = inventories.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        inv.values().removeIf(i -> i.expireTime < State.now());
        return inv;
    }

    private JsonObject inventoryView(State.User u) {
        JsonArray a = new JsonArray();
        for (OwnedItem i : inventoryOf(u).values()) {
            JsonObject v = new JsonObject();
            v.addProperty("itemId", i.itemId);
            v.addProperty("equipStatus", i.equipStatus);
            v.addProperty("expireTime", i.expireTime);
            v.addProperty("remainCount", 0);
            v.add("serverTime", Views.serverTime(State.now(), i.expireTime));
            a.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("userItemList", a);
        return o;
    }

    private OwnedItem owned(State.User u, Req req) throws ApiError {
        OwnedItem i = req.s("itemId") == null ? null : inventoryOf(u).get(Long.parseLong(req.s("itemId")));
        if (i == null) throw new ApiError(404, "no such item in the inventory");
        return i;
    }

    /** VIPUserInfoView: the membership of the user and the subscription on sale. */
    private JsonObject vipUserInfo(State.User u) {
        Long until = vipUntil.get(u.id);
        boolean active = until != null && until > State.now();
        JsonObject price = new JsonObject();
        price.addProperty("price", 0);
        price.addProperty("period", 30);
        JsonObject product = new JsonObject();
        product.addProperty("productId", VIP_PRODUCT);
        product.addProperty("freeTrialDay", 0);
        product.addProperty("periodType", "MONTH");
        product.addProperty("pricePerPeriod", VIP_PRICE);
        product.addProperty("currency", "USD");
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject o = new JsonObject();
        o.add("coinBalance", Views.balance(u));
        o.add("originalPrice", price);
        o.add("renewalPrice", price);
        o.addProperty("status", active ? "ACTIVE" : "INACTIVE");
        o.add("timeInfo", Views.serverTime(0, until == null ? 0 : until));
        o.add("userView", Views.userTiny(u));
        o.addProperty("protectedPeriod", 0);
        o.addProperty("purchaseOn", true);
        o.add("subscriptionProductViews", products);
        o.addProperty("flyingMessagePerPackage", 0);
        o.addProperty("firstSubscribe", until == null);
        return o;
    }

    void register() {
        srv.get("/itemShop/getMain", req -> {
            State.User u = UserHandlers.me(state, req);
            JsonArray categories = new JsonArray();
            for (Map.Entry<Long, String> c : shopCategories.entrySet()) {
                JsonArray packages = new JsonArray();
                for (ShopPackage p : shopPackages.values()) {
                    if (p.categoryId == c.getKey()) packages.add(packageView(p));
                }
                JsonObject v = new JsonObject();
                v.addProperty("categoryName", c.getValue());
                v.add("packageList", packages);
                v.addProperty("categoryId", c.getKey());
                categories.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("categoryList", categories);
            o.add("coinBalance", Views.balance(u));
            o.addProperty("inventoryNotification", inventoryNews.contains(u.id));
            return o;
        });
        srv.get("/itemShop/getPackage", req -> {
            State.User u = UserHandlers.me(state, req);
            ShopPackage p = req.q("packageId") == null ? null : shopPackages.get(Long.parseLong(req.q("packageId")));
            if (p == null) throw new ApiError(404, "no such package");
            JsonObject o = new JsonObject();
            o.add("packageView", packageView(p));
            o.add("coinBalance", Views.balance(u));
            o.addProperty("inventoryNotification", inventoryNews.contains(u.id));
            return o;
        });
        srv.post("/itemShop/purchase", req -> {
            State.User u = UserHandlers.me(state, req);
            ShopPackage p = req.s("packageId") == null ? null : shopPackages.get(Long.parseLong(req.s("packageId")));
            if (p == null) throw new ApiError(404, "no such package");
            StreamHandlers.spend(state, u, null, "package_" + p.id, p.title, (int) p.price);
            // a package bought again extends the item's time
            OwnedItem i = inventoryOf(u).computeIfAbsent(p.itemId, k -> new OwnedItem());
            i.itemId = p.itemId;
            i.expireTime = Math.max(i.expireTime, State.now()) + p.durationSec * 1000;
            inventoryNews.add(u.id);
            JsonObject o = new JsonObject();
            o.add("packageView", packageView(p));
            o.add("coinBalance", Views.balance(u));
            o.addProperty("inventoryNotification", true);
            return o;
        });
        srv.get("/itemShop/notification", req -> new com.google.gson.JsonPrimitive(
                inventoryNews.contains(UserHandlers.me(state, req).id)));
        srv.get("/inventory/getMain", req -> {
            State.User u = UserHandlers.me(state, req);
            inventoryNews.remove(u.id);
            return inventoryView(u);
        });
        srv.post("/inventory/equipItem", req -> {
            State.User u = UserHandlers.me(state, req);
            OwnedItem i = owned(u, req);
            // one item of a type is worn at a time
            for (OwnedItem other : inventoryOf(u).values()) {
                if (items.get(other.itemId).type.equals(items.get(i.itemId).type)) other.equipStatus = "UNEQUIPPED";
            }
            i.equipStatus = "EQUIPPED";
            state.changed();
            return inventoryView(u);
        });
        srv.post("/inventory/unequipItem", req -> {
            State.User u = UserHandlers.me(state, req);
            owned(u, req).equipStatus = "UNEQUIPPED";
            state.changed();
            return inventoryView(u);
        });
        // the status of the user the query names (the app asks with its session's user id)
        srv.get("/user/getUserGemMembershipStatus", req -> {
            State.User u = UserHandlers.target(state, req.q("userId"));
            java.time.YearMonth month = java.time.YearMonth.now();
            long monthStart = month.atDay(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            long monthEnd = month.plusMonths(1).atDay(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            int used = 0;
            for (State.Spend sp : state.spends) {
                if (sp.senderId == u.id && sp.time >= monthStart && sp.time < monthEnd) used += sp.coins;
            }
            int gems = Math.min(MAX_GEMS, used / COINS_PER_GEM);
            JsonObject o = new JsonObject();
            o.addProperty("expireTime", monthEnd);
            o.addProperty("gemCount", gems);
            o.addProperty("minCoin", gems * COINS_PER_GEM);
            o.addProperty("maxCoin", (gems + 1) * COINS_PER_GEM);
            o.addProperty("usedCoinAmount", used);
            o.addProperty("yearMonth", month.toString());
            return o;
        });
        // the web page of the user's income (INCOME) or cash-out history (INCOME_HISTORY), served on this machine
        srv.get("/user/getCashOutUrl", req -> {
            State.User u = UserHandlers.me(state, req);
            if (!"INCOME".equals(req.q("pageType")) && !"INCOME_HISTORY".equals(req.q("pageType"))) {
                throw new ApiError(400, "no such page type: " + req.q("pageType"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("url", srv.url() + "cashout/" + req.q("pageType").toLowerCase(java.util.Locale.ROOT) + "?userId=" + u.id);
            return o;
        });
        srv.get("/attendance/getMain", req -> {
            Attendance a = attendanceOf(UserHandlers.me(state, req));
            JsonArray rewards = new JsonArray();
            for (DayReward r : CHECK_IN_CYCLE) rewards.add(dayReward(r));
            JsonObject o = new JsonObject();
            o.addProperty("alreadyAttended", java.time.LocalDate.now().equals(a.last));
            // the index of today's reward; the last day stays shown once the cycle is done
            o.addProperty("attendedDayCount", Math.min(a.attendedDays, CHECK_IN_CYCLE.length - 1));
            o.add("dayRewards", rewards);
            return o;
        });
        srv.post("/attendance/checkIn", req -> {
            State.User u = UserHandlers.me(state, req);
            Attendance a = attendanceOf(u);
            if (java.time.LocalDate.now().equals(a.last)) throw new ApiError(409, "already checked in today");
            DayReward r = CHECK_IN_CYCLE[a.attendedDays];
            if ("COIN".equals(r.type)) u.freeCoins += r.amount; else a.exp += r.amount;
            a.attendedDays++;
            a.last = java.time.LocalDate.now();
            state.changed();
            return dayReward(r);
        });
        srv.get("/storeItem/getPurchaseMain", req -> {
            State.User u = UserHandlers.me(state, req);
            JsonArray items = new JsonArray();
            for (CoinPack p : packs.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("itemId", p.itemId);
                item.addProperty("coin", p.coin);
                item.addProperty("freeCoin", p.freeCoin);
                item.addProperty("totalCoin", p.coin + p.freeCoin);
                item.addProperty("currency", "USD");
                item.addProperty("price", p.price);
                item.addProperty("currencySymbol", "$");
                item.addProperty("storeItemType", "COIN");
                item.addProperty("firstPurchase", false);
                item.addProperty("bestBadge", false);
                JsonObject storeItem = new JsonObject();
                storeItem.add("item", item);
                storeItem.add("referenceItem", null);
                items.add(storeItem);
            }
            JsonObject o = new JsonObject();
            o.add("bannerImageUrl", null);
            o.add("coinBalance", Views.balance(u));
            o.add("storeItems", items);
            o.add("excludeProductViewList", new JsonArray());
            o.add("banners", new JsonArray());
            return o;
        });
        srv.post("/storeItem/purchase/reserve", req -> {
            State.User u = UserHandlers.me(state, req);
            String productId = req.s("productId");
            if (productId == null || !packs.containsKey(productId)) throw new ApiError(400, "no such product: " + productId);
            Reservation r = reserve(u, productId);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", "order-" + r.id);
            o.add("confirmUrl", null);
            o.addProperty("reserveId", r.id);
            return o;
        });
        srv.get("/VIPSystem/getUserInfo", req -> vipUserInfo(UserHandlers.me(state, req)));
        srv.post("/subscription/subscribe/reserve", req -> {
            State.User u = UserHandlers.me(state, req);
            if (!VIP_PRODUCT.equals(req.s("productId"))) throw new ApiError(400, "no such subscription: " + req.s("productId"));
            Reservation r = reserve(u, VIP_PRODUCT);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", "order-" + r.id);
            // where the store's receipt would be confirmed; the membership starts only then
            o.addProperty("confirmUrl", srv.url() + "api/v1.5/subscription/confirm");
            o.addProperty("productId", VIP_PRODUCT);
            return o;
        });
        srv.post("/storeItem/purchase/cancel", req -> {
            State.User u = UserHandlers.me(state, req);
            Reservation r = req.s("reserveId") == null ? null : reservations.get(Long.parseLong(req.s("reserveId")));
            if (r == null || r.userId != u.id) throw new ApiError(404, "no such reservation");
            if ("RESERVED".equals(r.status)) r.status = "CANCELLED";
            return null;
        });
    }
}

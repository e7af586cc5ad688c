/*
 * Local stand-in API server: money and items. The coin store (packs, reservations, cancels; coins are
 * granted only for a paid store receipt, which the store stand-in never gives) and the daily check-in
 * (a 7-day cycle of coin and experience rewards, one check-in per calendar day), and gem membership
 * (gems earned by the coins spent in the calendar month; more gems give a higher coin rebate).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import localapi.LocalApiServer.ApiError;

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

    private final LocalApiServer srv;
    private final State state;
    final Map<String, CoinPack> packs = new LinkedHashMap<>();
    final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    final Map<Long, Attendance> attendance = new java.util.HashMap<>();
    private long nextReserveId = 9001;

    ShopHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
        addPack(new CoinPack("coin_100", 100, 0, 0.99));
        addPack(new CoinPack("coin_550", 500, 50, 4.99));
        addPack(new CoinPack("coin_1200", 1000, 200, 9.99));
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

    void register() {
        srv.get("/user/getUserGemMembershipStatus", req -> {
            State.User u = UserHandlers.me(state, req);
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
            Reservation r = new Reservation();
            r.id = nextReserveId++;
            r.userId = u.id;
            r.productId = productId;
            reservations.put(r.id, r);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", "order-" + r.id);
            o.add("confirmUrl", null);
            o.addProperty("reserveId", r.id);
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

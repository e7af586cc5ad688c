/*
 * Local stand-in API server: money and items. The coin store (packs, reservations, cancels; coins are
 * granted only for a paid store receipt, which the store stand-in never gives).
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

    private final LocalApiServer srv;
    private final State state;
    final Map<String, CoinPack> packs = new LinkedHashMap<>();
    final Map<Long, Reservation> reservations = new LinkedHashMap<>();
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

    void register() {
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

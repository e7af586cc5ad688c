/*
 * Local stand-in API server: user and streamer levels. A user's level grows with the coins spent, a
 * streamer's with the rubies earned (Views.userLevel / streamerLevel): level L is reached at a score
 * of 10 * (L - 1)^2.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class LevelHandlers {

    /** The app's own tiers: a user's up to Purple 61-120, a streamer's Superstar from 31 on. */
    static final int MAX_USER_LEVEL = 120;
    static final int MAX_STREAMER_LEVEL = 50;

    private final LocalApiServer srv;
    private final State state;

    LevelHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private static long levelStart(int level) {
        return 10L * (level - 1) * (level - 1);
    }

    void register() {
        for (String kind : new String[] {"user", "streamer"}) {
            final boolean user = kind.equals("user");
            final int maxLevel = user ? MAX_USER_LEVEL : MAX_STREAMER_LEVEL;
            String base = "/level/" + kind + "/";
            srv.get(base + "getInfo", req -> {
                State.User u = UserHandlers.me(state, req);
                long score = user ? u.spent : u.rubies;
                int level = Math.min(maxLevel, user ? Views.userLevel(u) : Views.streamerLevel(u));
                JsonObject o = new JsonObject();
                o.addProperty("level", level);
                o.addProperty("score", score);
                o.addProperty("expScore", score - levelStart(level));
                o.addProperty("maxExpScore", levelStart(level + 1) - levelStart(level));
                o.addProperty("checkInEnable", true);
                return o;
            });
            srv.get(base + "getMaxLevel", req -> {
                JsonObject o = new JsonObject();
                o.addProperty("maxLevel", maxLevel);
                return o;
            });
            srv.get(base + "getHowToLevelUp", req -> {
                JsonArray a = new JsonArray();
                for (String text : user ? new String[] {"Send gifts to streamers", "Send flying messages", "Buy items in the shop"}
                        : new String[] {"Receive gifts from viewers", "Receive flying messages", "Get item boxes in battles"}) {
                    JsonObject v = new JsonObject();
                    v.addProperty("howToLevelUpIconUrl", "");
                    v.addProperty("howToLevelUpText", text);
                    a.add(v);
                }
                JsonObject o = new JsonObject();
                o.add("howToLevelUpItems", a);
                return o;
            });
            srv.get(base + "getPrivilegeList", req -> {
                JsonArray a = new JsonArray();
                String[] titles = user ? new String[] {"Colored name", "Entrance effect"}
                        : new String[] {"Stream title badge", "Ranking highlight"};
                for (int i = 0; i < titles.length; i++) {
                    JsonObject v = new JsonObject();
                    v.addProperty("title", titles[i]);
                    v.addProperty("unlockLevel", 5 * (i + 1));
                    v.addProperty("detailPageTopIconUrl", "");
                    v.addProperty("activatedIconUrl", "");
                    v.addProperty("deactivatedIconUrl", "");
                    v.addProperty("description", titles[i] + " from level " + 5 * (i + 1));
                    v.addProperty("descriptionImageUrl", "");
                    a.add(v);
                }
                JsonObject o = new JsonObject();
                o.add("levelPrivileges", a);
                return o;
            });
            srv.get(base + "getExtraInfo", req -> {
                JsonObject o = new JsonObject();
                o.addProperty("extraInfo", (user ? "Each coin you spend" : "Each ruby you receive") + " adds one point.\n"
                        + "Level 2 starts at " + levelStart(2) + " points, level 3 at " + levelStart(3) + ", level 4 at " + levelStart(4)
                        + ".\nThe highest level is " + maxLevel + ".");
                return o;
            });
        }
    }
}

/*
 * Maps a list-type string to a new loader, each with fresh paging state; unknown strings get a
 * RecentLoader.
 */
package com.linecorp.linecast.p7creator.loader;

public final class LoaderFactory {

    public static BaseLoader create(String type) {
        BaseLoader loader;
        // A null type throws NullPointerException, because a switch on a String dereferences it.
        switch (type) {
            case "recent":
                loader = new RecentLoader();
                break;
            case "followers":
                loader = new FollowersLoader();
                break;
            case "fans":
                loader = new FansLoader();
                break;
            // Any unrecognised type falls back to the recent-invites list.
            default:
                loader = new RecentLoader();

        }
        return loader;
    }
}

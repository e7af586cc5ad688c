package com.linecorp.linecast.util.state;

/**
 * State object that a screen or a list row holder creates once and keeps for its own lifetime
 * (PlayerFragment, PopularStreamItem.LocalViewHolder). Its owners only create and hold it.
 */
public final class ViewState {
}

// Stand-in for Play Games services' entry point: only the API and scope that the game asks for.
package com.google.android.gms.games;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
}

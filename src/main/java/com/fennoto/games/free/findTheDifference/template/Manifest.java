/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code that checks it.
 */
package com.fennoto.games.free.findTheDifference.template;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.fennoto.games.free.findTheDifference.christmas.permission.C2D_MESSAGE";
    }
}

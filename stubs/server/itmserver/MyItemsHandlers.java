/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's MyItems part.
 */
package itmserver;

final class MyItemsHandlers {

    private MyItemsHandlers() {
    }

    static void register(SiteServer server) {
    }
}

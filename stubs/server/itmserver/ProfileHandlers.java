/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Profile part.
 */
package itmserver;

final class ProfileHandlers {

    private ProfileHandlers() {
    }

    static void register(SiteServer server) {
    }
}

/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's AddEdit part.
 */
package itmserver;

final class AddEditHandlers {

    private AddEditHandlers() {
    }

    static void register(SiteServer server) {
    }
}

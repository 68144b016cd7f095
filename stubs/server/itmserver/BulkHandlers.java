/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Bulk part.
 */
package itmserver;

final class BulkHandlers {

    private BulkHandlers() {
    }

    static void register(SiteServer server) {
    }
}

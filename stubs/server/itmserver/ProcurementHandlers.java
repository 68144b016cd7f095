/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Procurement part.
 */
package itmserver;

final class ProcurementHandlers {

    private ProcurementHandlers() {
    }

    static void register(SiteServer server) {
    }
}

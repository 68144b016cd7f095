/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's TicketList part.
 */
package itmserver;

final class TicketListHandlers {

    private TicketListHandlers() {
    }

    static void register(SiteServer server) {
    }
}

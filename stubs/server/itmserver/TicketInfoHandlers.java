/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's TicketInfo part.
 */
package itmserver;

final class TicketInfoHandlers {

    private TicketInfoHandlers() {
    }

    static void register(SiteServer server) {
    }
}

/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Audit part.
 */
package itmserver;

final class AuditHandlers {

    private AuditHandlers() {
    }

    static void register(SiteServer server) {
    }
}

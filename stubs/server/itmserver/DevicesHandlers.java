/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Devices part.
 */
package itmserver;

final class DevicesHandlers {

    private DevicesHandlers() {
    }

    static void register(SiteServer server) {
    }
}

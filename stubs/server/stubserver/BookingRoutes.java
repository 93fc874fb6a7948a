package stubserver;

/** Member API replacement: the paths for multi-vehicle subscription bookings, templates, first delivery, simple rules. */
final class BookingRoutes {
    private BookingRoutes() {}

    static void install(MemberApiServer server) {
    }
}

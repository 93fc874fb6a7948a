package stubserver;

/** Member API replacement: the paths for on-demand rental: catalogue, plans, valid times, estimates, benefit codes, rental bookings. */
final class RentalRoutes {
    private RentalRoutes() {}

    static void install(MemberApiServer server) {
    }
}

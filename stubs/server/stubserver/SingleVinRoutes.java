package stubserver;

/** Member API replacement: the paths for single-vehicle listings, interest form, price tiers, single-vehicle bookings. */
final class SingleVinRoutes {
    private SingleVinRoutes() {}

    static void install(MemberApiServer server) {
    }
}

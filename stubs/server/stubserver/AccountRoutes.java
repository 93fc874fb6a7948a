package stubserver;

/** Member API replacement: the paths for profile, insurance, payment card, past bookings and ratings, referrals, saved locations, reports. */
final class AccountRoutes {
    private AccountRoutes() {}

    static void install(MemberApiServer server) {
    }
}

package stubserver;

/** Member API replacement: the paths for log in, passwords, phone verification, service area, news signup. */
final class LandingRoutes {
    private LandingRoutes() {}

    static void install(MemberApiServer server) {
    }
}

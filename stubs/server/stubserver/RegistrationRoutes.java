package stubserver;

/** Member API replacement: the paths for the registration wizard and address checks. */
final class RegistrationRoutes {
    private RegistrationRoutes() {}

    static void install(MemberApiServer server) {
    }
}

package stubserver;

/** Member API replacement: the paths for the common library: Google directions and place autocomplete. */
final class CommonRoutes {
    private CommonRoutes() {}

    static void install(MemberApiServer server) {
    }
}

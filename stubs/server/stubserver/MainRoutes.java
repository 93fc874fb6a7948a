package stubserver;

/** Member API replacement: the paths for the main screen: cards, vehicles, account documents, surveys, uploads. */
final class MainRoutes {
    private MainRoutes() {}

    static void install(MemberApiServer server) {
    }
}

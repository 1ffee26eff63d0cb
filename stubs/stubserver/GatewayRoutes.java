/*
 * Stand-in for the SDK gateway (sdk-gateway.example): the endpoints that the SDK calls through
 * APIGateway, whose addresses are the gateway base + the getter's name. Part of StubServer.
 */
package stubserver;

public final class GatewayRoutes {
    static final String HOST = "sdk-gateway.example";

    private GatewayRoutes() {
    }

    static void register() {
    }
}

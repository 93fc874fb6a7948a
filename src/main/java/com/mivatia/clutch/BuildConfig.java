package com.mivatia.clutch;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mivatia.portfoliobyopenroad";
    public static final int BASE_VERSION_CODE = 27371;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String[] DEV_POSTAL_CODES = {"Not configured"};
    public static final String DEV_USER_PASSWORD = "Not configured";
    public static final String DEV_USER_PHONE = "Not configured";
    public static final String FLAVOR = "openroadProd";
    public static final String FLAVOR_backend = "prod";
    public static final String FLAVOR_whiteLabel = "openroad";
    public static final String REST_ENDPOINT_URL = "https://api.vehicleservice.example";
    public static final String VEHICLE_COMMAND_ENDPOINT_URL = "wss://api.vehicleservice.example/service/v2/ws/vehicle-command";
    public static final int VERSION_CODE = 27371;
    public static final String VERSION_NAME = "3.10.5 (27371)";
    public static final String WS_ENDPOINT_URL = "wss://api.vehicleservice.example/service/v2/ws/my-vehicle-events";
}

package com.syrano.ws.tools;

/**
 * What ONprint.init learns of the host app, sent with each request.
 */
public class ONprintParam {
    public static String APP_NAME = "(unknown)";
    public static String VERSION = "(unknown)";
    /** Base address of the image-recognition web service: this machine's stand-in by default. */
    public static String WS_URL = "http://localhost:8580/";
}

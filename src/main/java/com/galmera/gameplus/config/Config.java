/*
 * Static settings of the login SDK. The game sets SERVER_URL to its login server before showing
 * the login dialog; there is no built-in host.
 */
package com.galmera.gameplus.config;

public class Config {
    public static String SERVER_URL = "";
    public static String LOGIN_LIMIT_ENABLE = "0";
    public static boolean GUEST_ENABLE = false;
    public static String loginStyle = "gl_app_theme_light";
    public static String AGREEMENT_URL_SERVICE = "";
    public static String AGREEMENT_URL_PRIVACY = "";
}

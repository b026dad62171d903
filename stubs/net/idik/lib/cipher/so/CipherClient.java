// Stand-in for net.idik.lib.cipher.so.CipherClient, the string holder that the cipher.so build
// plugin generates (not served). It holds no secret: every method returns "", so nothing hidden
// is revealed and the ad-config request fails the way the app already allows.
package net.idik.lib.cipher.so;

public class CipherClient {

    public static String solcue() {
        return "";
    }

    public static String adtype() {
        return "";
    }

    public static String keypara() {
        return "";
    }

    public static String counternumber() {
        return "";
    }

    public static String res_click() {
        return "";
    }

    public static String ads_type() {
        return "";
    }

    public static String mediation_platform() {
        return "";
    }

    public static String fan_platform() {
        return "";
    }

    public static String adx_platform() {
        return "";
    }

    public static String placement_full() {
        return "";
    }

    public static String placement_banner() {
        return "";
    }

    public static String placement_native() {
        return "";
    }

    public static String placement_open() {
        return "";
    }
}

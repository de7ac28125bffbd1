package unnamed;

import com.obvevia.player.ObveVia;

/**
 * The link opened by the canvas: the suite's MIDlet-Info-URL, empty where it is absent.
 */
public final class LinkHolder {

    public static String url = "";

    /**
     * Each new instance reads the property again into the shared static url.
     */
    public LinkHolder() {
        String s = ObveVia.instance.getAppProperty("MIDlet-Info-URL");
        url = s == null ? "" : s;
    }
}

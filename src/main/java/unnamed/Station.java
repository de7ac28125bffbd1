package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Радиостанция: название, адрес потока, жанр и битрейт.
 */
public final class Station {

    public String name;
    public String url;
    public String genre;
    public int bitrate;
    public int recordId;

    /**
     * Parses the record text written by toString: name, "\r\n", url, "\n", genre, "\n", bitrate.
     */
    public Station(String text, int recordId) {
        this.recordId = recordId;
        int end = text.indexOf("\r\n");
        name = text.substring(0, end);
        int start = end + 2;
        end = text.indexOf('\n', start);
        url = text.substring(start, end);
        start = end + 1;
        end = text.indexOf('\n', start);
        genre = text.substring(start, end);
        // A bitrate that is not a number throws NumberFormatException.
        bitrate = Integer.parseInt(text.substring(end + 1).trim());
    }

    /**
     * Checks the stream over HTTP and takes name, genre and bitrate from its icy headers.
     */
    public Station(String url) throws IOException {
        this.url = url;
        recordId = -1;
        HttpConnection connection = (HttpConnection) Connector.open(httpUrl(url));
        try {
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            name = connection.getHeaderField("icy-name");
            if (name == null) {
                name = url;
            }
            genre = connection.getHeaderField("icy-genre");
            if (genre == null) {
                genre = "";
            }
            String br = connection.getHeaderField("icy-br");
            // A missing icy-br gives 0. A non-numeric one throws NumberFormatException out of the
            // constructor.
            bitrate = br == null ? 0 : Integer.parseInt(br.trim());
        } finally {
            // The connection is used only for the status and headers, and it is closed on every
            // path.
            connection.close();
        }
    }

    /**
     * The stations are stored without a scheme; http:// is added where the url has none.
     */
    public static String httpUrl(String url) {
        return url.indexOf("://") < 0 ? "http://" + url : url;
    }

    public String toString() {
        return name + "\r\n" + url + "\n" + genre + "\n" + bitrate;
    }
}

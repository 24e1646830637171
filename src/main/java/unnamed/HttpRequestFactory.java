/*
 * Opens POST HTTP connections that carry a fixed Content-Length set at construction, either
 * through a proxy or straight to the server.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestFactory {
    private int contentLength;

    public HttpRequestFactory(int contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Returns null when mode is neither 0 nor 1, and when Connector.open throws IOException.
     */
    public final HttpConnection openConnection(String serverUrl, String path, int mode) {
        try {
            HttpConnection conn;
            // Mode 0 goes through the WAP gateway proxy, mode 1 connects to the host directly
            if (mode == 0) {
                conn = (HttpConnection) Connector.open(new StringBuffer().append("http://").append(AppMain.setting("hozom.proxy", "10.0.0.172:80")).append("/")
                        .append(path).toString());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-Online-Host", serverUrl);
                conn.setRequestProperty("Accept", "*/*");
                // The length is sent as text, so 512 becomes the header value 512. The body
                // written later has to be exactly that long.
                conn.setRequestProperty("Content-Length", new StringBuffer().append("").append(this.contentLength)
                        .toString());
                return conn;
            }
            if (mode != 1) {
                return null;
            }
            conn = (HttpConnection) Connector.open(new StringBuffer().append("http://").append(serverUrl)
                    .append("/").append(path).toString());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", new StringBuffer().append("").append(this.contentLength)
                    .toString());
            return conn;
        } catch (IOException e) {
            return null;
        }
    }
}

package de.beldenor.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the station's status line (/7.html on the stream's host and port) and keeps its fields,
 * at the positions that Constants names (ICY_TITLE is the last and may hold commas).
 */
class Metadata {

    private String[] fields;

    /**
     * Blocks while the station answers, so it runs off the UI thread. A failed read is logged and
     * leaves no fields.
     */
    public void updateMeta()
    {
        try {
            // The status page uses the stream's protocol, host and port. A URL without a port
            // gives -1 here, and the URL constructor then uses the protocol's default port.
            URL stream = new URL(Constants.RADIO_URL);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // A SHOUTcast server answers with the stream itself unless the client is a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // This removes every HTML tag around the status line, so only the comma-separated
            // fields are left to split.
            String line = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim();
            // The limit keeps commas inside the title. If ICY_TITLE were 6, "0,1,0,100,0,128,A -
            // B, live" would give 7 fields, the last being "A - B, live".
            fields = line.split(",", Constants.ICY_TITLE + 1);
        } catch (IOException e) {
            fields = null;
            Constants.LogError(e);
        }
    }

    /**
     * @return field i of the last status read, or null when none could be read
     */
    public String get(int i)
    {
        // A line with fewer fields than expected gives null for the missing positions, so it never
        // throws for them.
        if (fields == null || i >= fields.length) {
            return null;
        }
        return fields[i];
    }
}

/*
 * Starts a small HTTP server on the loopback interface that sends back, URL-decoded, whatever
 * parameters reach it. It then checks that the REST client sends the same parameters with each
 * request method it offers.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;

import com.jalreria.android.acquityam.utils.CxfAndroidRestClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** What the job tests don't show of the REST client: values encoded both ways, null values not sent. */
public class CxfAndroidRestClientTest {

    @Test
    public void valuesAreEncodedAndNullsLeftOut() throws Exception {
        // Port 0 lets the system choose a free port, which server.getAddress() reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> { // answers the query (GET) or the body (POST), decoded
            String raw = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The server decodes before echoing, so a correct round trip returns the raw values. A
            // + sent without encoding would come back as a space and fail the assertion.
            byte[] body = URLDecoder.decode(raw, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            CxfAndroidRestClient client = new CxfAndroidRestClient("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            client.addParam("nom", "Bâtiment A&B=1 +");
            client.addParam("vide", null);
            client.addParam("n", 7);
            for (CxfAndroidRestClient.RequestMethod m : CxfAndroidRestClient.RequestMethod.values()) {
                client.execute(m);
                assertEquals(200, client.getResponseCode());
                // The expected text has no vide key, so a parameter with a null value must be left
                // out entirely. The 7 arrives as its decimal text, and the order of the addParam
                // calls is kept.
                assertEquals("nom=Bâtiment A&B=1 +&n=7", client.getResponse());
            }
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the finally
            // block runs it even when an assertion fails.
            server.stop(0);
        }
    }
}

/*
 * Checks fetching from outside the executive with a local web server and an H2 database file, both
 * set up in start(). The web server echoes each requested path, but answers paths under /secret/
 * only when Basic credentials for reader:letmein are sent. The database gets a news table with two
 * rows. The flows url, rows, since and badsql are then written to a config, and the executive is
 * started through pam.sh with the H2 jar's path. Tests read out/url and the rows and since pages,
 * and wait for the database error to appear in the log.
 */
package org.mitre.pam.getter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.sun.net.httpserver.HttpServer;

/**
 * getURL against a web server on loopback (one page behind Basic auth) and GetJDBC against an H2
 * database file, in one executive started by pam.sh on a config.
 */
class FetchIT
{
    static PamRun pam;
    static HttpServer web;

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("fetch");
        // Port 0 takes any free port; the real port is read back to build base.
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/", x -> {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            boolean secret = x.getRequestURI().getPath().startsWith("/secret/");
            // Open paths pass without credentials. A /secret/ path passes only with the exact
            // header "Basic " plus the Base64 of reader:letmein, which is what authUser and
            // authPassword should produce.
            boolean allowed = !secret || ("Basic " + Base64.getEncoder().encodeToString("reader:letmein".getBytes())).equals(auth);
            // The body is "page " plus the path, so the test can tell which URL each downloaded
            // file came from.
            byte[] body = (allowed ? "page " + x.getRequestURI().getPath() : "no").getBytes(StandardCharsets.ISO_8859_1);
            x.getResponseHeaders().set("Content-Type", "text/plain");
            x.sendResponseHeaders(allowed ? 200 : 401, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        web.start();
        // An H2 URL to a file database under the run's folder; both the table setup here and the
        // executive's GetJDBC nodes open it.
        String db = "jdbc:h2:" + pam.file("news").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(db))
        {
            c.createStatement().execute("CREATE TABLE news (title VARCHAR(80), votes INT)");
            c.createStatement().execute("INSERT INTO news VALUES ('first story', 3), ('second story', 5)");
        }
        String base = "http://localhost:" + web.getAddress().getPort();
        String jdbc = "(dbDriver org.h2.Driver) (dbURL " + db + ")";
        Flows f = new Flows();
        // Two of the three URLs end in open.txt, which is how the test gets open.txt and
        // open_1.txt.
        f.flow("url", "getURL (URLsToFetch " + base + "/open.txt " + base + "/secret/kept.txt " + base + "/secret/open.txt) (authUser reader) (authPassword letmein)");
        f.node("pimType", "getJDBC", "(javaClass org.mitre.pam.getter.db.GetJDBC)");
        // The attribute is written VOTES because H2 reports unquoted column names in upper case;
        // only the row with 5 votes should pass.
        f.flow("rows", "getJDBC " + jdbc + " (SQLStatement \"SELECT title, votes FROM news\")",
            "passIfProductAttributesMatch (productAttribute_VOTES 5)", "passAsHTMLIndex (serveRemotely false)");
        // The query holds @date, which the test expects to be filled in, so that both rows come
        // back.
        f.flow("since", "getJDBC " + jdbc + " (SQLStatement \"SELECT title FROM news WHERE @date > 0\")",
            "passAsHTMLIndex (serveRemotely false)");
        // The query names a table that does not exist; H2 writes the identifier as NOWHERE in its
        // error, which the test waits for in the log.
        f.flow("badsql", "getJDBC " + jdbc + " (SQLStatement \"SELECT nothing FROM nowhere\")");
        pam.config("", f.nodes(), f.connectors());
        // through pam.sh, the JDBC driver from the caller's CLASSPATH
        pam.startScript(new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
        web.stop(0);
    }

    @Test
    void getURLDownloadsThePagesOneBehindBasicAuth() throws Exception
    {
        assertEquals("page /open.txt", pam.read("out/url/open.txt"));
        assertEquals("page /secret/kept.txt", pam.read("out/url/kept.txt"));
        // a second page with the same file name gets its own local file
        assertEquals("page /secret/open.txt", pam.read("out/url/open_1.txt"));
    }

    @Test
    void getJDBCMakesAProductPerRowFillsDatesAndReportsBadSQL() throws Exception
    {
        String votes = pam.first("out/rows");
        // split gives one more piece than there are markers; for example, one "- Performs a SQL
        // command" in the middle of the page gives two pieces, so 2 - 1 = 1.
        assertEquals(1, votes.split("- Performs a SQL command").length - 1, "one row has 5 votes");
        String since = pam.first("out/since");
        assertEquals(2, since.split("- Performs a SQL command").length - 1, "both rows, @date filled in");
        pam.awaitLog("NOWHERE", 60);
    }
}

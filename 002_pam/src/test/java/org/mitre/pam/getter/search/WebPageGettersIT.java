/*
 * Runs each web-page getter module in a live executive against pages served from a loopback
 * server, then checks the products or log lines each one leaves. The setup fills the pages map
 * with hand-built pages keyed by request path, starts the server, and builds one flow per case.
 * Only then does it write the config and start the executive, so every fetch finds its page. The
 * server's handler has two roles. Requests naming a host outside ".com" are fetched and relayed as
 * they are. All others are answered from the map by path alone, whichever host they name. The
 * tests share this one run and read its outputs and log, mostly waiting on them rather than
 * assuming order.
 */
package org.mitre.pam.getter.search;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.sun.net.httpserver.HttpServer;

/**
 * The getters that scan web pages through the HTML parser, against pages in the shape each
 * scanner reads, served on loopback. Modules with a URL property are pointed at the server; those
 * whose host is fixed in the code reach it through the executive's proxyHost/proxyPort.
 */
class WebPageGettersIT
{
    /**
     * One executive run shared by every test; it is created and started once in start() and closed
     * in stop().
     */
    static PamRun pam;
    /**
     * Bound to port 0, so the system picks a free port; that port is then used in every URL and in
     * the proxy settings.
     */
    static HttpServer web;
    /**
     * Request path to page body; a path not in the map gets a 404. The query string plays no part
     * in the lookup.
     */
    static final Map<String, String> pages = new HashMap<>();

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("webpages");
        // A backlog of 0 asks for the system default.
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/", x -> {
            URI uri = x.getRequestURI();
            // A request URI carrying a host is an absolute-form request, as a client sends through
            // a proxy. A host such as "localhost" is relayed, while the fixed ".com" hosts fall
            // through to the page map.
            if (uri.getHost() != null && !uri.getHost().endsWith(".com"))
            {
                // as a proxy for other hosts (the executive's check of its own web server)
                HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
                // getInputStream throws for error statuses, so a status of 400 or more relays an
                // empty body.
                byte[] body = c.getResponseCode() < 400 ? c.getInputStream().readAllBytes() : new byte[0];
                // In HttpServer a length of -1 means no body, whereas 0 would mean a chunked body
                // of unknown length.
                x.sendResponseHeaders(c.getResponseCode(), body.length == 0 ? -1 : body.length);
                x.getResponseBody().write(body);
                x.close();
                return;
            }
            String page = pages.get(uri.getPath());
            // ISO-8859-1 maps each char to one byte, so the length sent matches the page text; a
            // missing page answers "not here".
            byte[] body = (page == null ? "not here" : page).getBytes(StandardCharsets.ISO_8859_1);
            // Only ".gif" paths are labelled as images, so the copied picture in the mirroring
            // test is fetched as binary.
            x.getResponseHeaders().set("Content-Type", uri.getPath().endsWith(".gif") ? "image/gif" : "text/html");
            x.sendResponseHeaders(page == null ? 404 : 200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        web.start();
        // The port is read after start() and goes into base and into the executive's proxyPort
        // below.
        int port = web.getAddress().getPort();
        String base = "http://localhost:" + port;

        // Definition-list layout: each hit is a <dt> link with a bold title, followed by a <dd>
        // text that ends at <br>.
        pages.put("/av97", "<html><body><dl><dt><a href=\"http://one.example/\"><strong>Hit one</strong></a>"
            + "<dd>First hit text&nbsp;<br><dt><a href=\"http://two.example/\"><strong>Hit two</strong></a><dd>Second hit text<br></dl>");
        // Numbered paragraph layout. The hit text runs from </p> to the next <p>, and the <i> in
        // the second text must not split it.
        pages.put("/av98", "<p><b>1. </b><a href=\"http://one.example/\"><b>Hit one</b></a></p>First hit text<p>"
            + "<b>2. </b><a href=\"http://two.example/\"><b>Hit two</b></a></p>Second <i>hit</i> text<p>end");
        // Numbered lines with mixed-case <dd>/<DD> and <br>/<BR>, and a bold word inside the first
        // title.
        pages.put("/av99", "1. <a href=\"http://one.example/\">Hit <b>one</b></a><dd>First hit text<br>"
            + "2. <a href=\"http://two.example/\">Hit two</a><DD>Second hit text<BR>");
        // the third item has no <ititle>: the scan ends there, keeping the two before it
        pages.put("/av99a", "<item><a href=\"http://one.example/\"></a><ititle>Hit one</ititle><abstract>First hit text</abstract></item>"
            + "<item><a href=\"http://two.example/\"></a><ititle>Hit two</ititle><abstract></abstract></item>"
            + "<item><a href=\"http://three.example/\"></a><abstract>Third hit text</abstract></item>");
        // The first entry carries "Sponsored" instead of a percentage, and the test expects it
        // dropped while the two rated entries are kept.
        pages.put("/search.gw", "<ul><li><small>Sponsored</small> <a href=\"http://ad.example/\">An ad</a>"
            + "<li><small>92%</small> <a href=\"http://k1.example/\">Keyword one</a>"
            + "<li><small>81%</small> <a href=\"http://k2.example/\">Keyword two</a></ul>");
        String story98 = "<table border=0 cellpadding=10 cellspacing=0 width=100%%><tr><td><a href=\"http://news.example/%d\">%s</a><br>"
            + "<font size=-1>(%s)</font><br>%s<br>First found: 16 Dec 1998 10:00:00 Universal Time</td></tr></table>";
        pages.put("/nt98", String.format(story98, 1, "Tracker one", "Wire", "The first story.")
            + String.format(story98, 2, "Tracker two", "Post", "The second story."));
        String story99 = "<a href=\"http://news.example/%d\"><b>%s</b></a><br><font size=-1>(%s)</font><br><p>more</p>%s<br>"
            + "First found: 16 Dec 1999 10:00:00 Universal Time<br>";
        // Two links that are not stories come before the stories: one to a help page on the fixed
        // host and one relative link.
        pages.put("/nt99", "<a href=\"http://nt.excite.com/help\">help</a><a href=\"/local\">local</a>"
            + String.format(story99, 1, "Tracker one", "Wire", "The first story.")
            + String.format(story99, 2, "Tracker two", "Post", "The second story."));
        // Placeholders: summary, story id, story text. Each full record yields a "(Summary)" and a
        // "(Story)" product in the test.
        String bnn = "<X-BNN-Summary>%s</X-BNN-Summary><X-BNN-StoryId>%s</X-BNN-StoryId><X-BNN-Source><!--CNN--></X-BNN-Source>"
            + "<X-BNN-Date>16-Dec-2026</X-BNN-Date><X-BNN-Length>120</X-BNN-Length><X-BNN-PERSON>Pat</X-BNN-PERSON>"
            + "<X-BNN-ORGANIZATION>NOAA</X-BNN-ORGANIZATION><X-BNN-LOCATION>Boston</X-BNN-LOCATION><X-BNN-Story>%s</X-BNN-Story>";
        // the third record has no story: the error is reported, the two before it kept
        pages.put("/bnn", String.format(bnn, "Storm summary", "101", "The storm story.") + String.format(bnn, "Vote summary", "102", "The vote story.")
            + "<X-BNN-Summary>Cut summary</X-BNN-Summary>");
        // Table layout: a row with a direction image and a route name, then a row with its report.
        // The report "Clear   all the way." has runs of spaces, which the test expects collapsed
        // to single spaces.
        pages.put("/bos", "<html><body><p><B>Boston traffic</B><p>12/16/26 09:30 AM<table>"
            + "<tr><td><img src=\"/img/North.gif\">Route 128</td></tr><tr><td>Heavy near exit 20.</td></tr>"
            + "<tr><td><img src=\"/img/South.gif\">Route 3</td></tr><tr><td>Clear   all the way.</td></tr></table></body></html>");
        // Blockquote layout: the bold "Beltway" heading is expected as a prefix on each
        // <br>-separated line, for example "Beltway I-95".
        pages.put("/was", "<html><body><p><B>Washington traffic</B><p>12/16/26 09:30 AM<blockquote>"
            + "<B>Beltway</B>I-95: slow near the bridge.<br>Route 1: clear.</blockquote></body></html>");
        // No <body> element, which makes the parse fail and log "Unable to parse smarTraveler
        // content".
        pages.put("/nobody", "<html><p>nothing here</p></html>");
        // The first cell is a link for IBM and plain text for the others. The LU row has only two
        // cells and is the one expected to fail parsing; 120 1/2 is expected back as $120.5.
        pages.put("/q", "<big>Yahoo!</big> Quotes<table><tr><th>Symbol</th></tr>"
            + "<tr><td><a href=\"/q?s=IBM\">IBM</a></td><td>Dec 16</td><td>120 1/2</td><td>+1</td><td>+0.8%</td><td>1,000</td></tr>"
            + "<tr><td>BA</td><td>Dec 16</td><td>40</td><td>-1</td><td>-2.4%</td><td>2,000</td></tr>"
            + "<tr><td>GE</td><td>Dec 16</td><td>300</td><td>+3</td><td>+1%</td><td>3,000</td></tr>"
            + "<tr><td>LU</td><td>broken row</td></tr></table>");
        // The index links page2 with and without a fragment and page3 the same way, plus an
        // off-host link with a single-quoted HREF and an unquoted target, an image and a comment.
        // These are the cases the copy test checks.
        pages.put("/site/index.html", "<html><head><title>Home</title></head><body><a href=\"page2.html#part\">Page two</a> "
            + "<a href=\"page2.html\">Again</a> <a href=\"page3.html\">Three</a> <a href=\"page3.html#end\">Three end</a> "
            + "<a HREF='http://elsewhere.example/x.html' target=_top>Away</a> <img src=\"pic.gif\" width=1> <!-- a comment --></body></html>");
        pages.put("/site/page2.html", "<html><body><p>The second page</body></html>");
        pages.put("/site/page3.html", "<html><body><p>The third page</body></html>");
        // Not a real image; it only gives the ".gif" path a body to copy.
        pages.put("/site/pic.gif", "GIF89a");

        Flows f = new Flows();
        // One flow per result format. urlBase points at the server, and urlModifier adds the page
        // path (for example "av97?pg=aq" gives /av97). The query part is ignored by the handler.
        for (String format : new String[] { "97", "98", "99", "99a" })
            f.flow("av" + format, "getAltavista (formatNumber 19" + format + ") (mustHaveWords storm) (urlBase " + base + "/) (urlModifier av" + format + "?pg=aq)",
                "passAsHTMLIndex (serveRemotely false)");
        // No URL property, so this module reaches the server only through the proxy settings, and
        // its page is keyed by the path it requests.
        f.flow("excite", "getExciteByKeyword (mustHaveWords storm)", "passAsHTMLIndex (serveRemotely false)");
        // The URL names a fixed ".com" host, so the request comes through the proxy and is served
        // from /nt98.
        f.flow("nt98", "getExciteNewstracker (completeExciteURL http://nt.excite.com/nt98) (parserVersion 98)", "passAsHTMLIndex (serveRemotely false)");
        f.flow("nt99", "getExcite (completeExciteURL http://nt.excite.com/nt99)", "passAsHTMLIndex (serveRemotely false)");
        // Points the module at localhost instead of the fixed host; the test waits for its refusal
        // message in the log.
        f.flow("ntlocal", "getExcite (completeExciteURL " + base + "/nt99)");
        // The page holds two full records and a cut third one.
        f.flow("bnn", "getBNN (bnnHostQuery " + base + "/bnn)", "passAsHTMLIndex (serveRemotely false)");
        // Both traffic flows use the same module and differ only in the page layout they read.
        f.flow("bos", "getSmarTraveler (sourceURL " + base + "/bos?city=bos)", "passAsHTMLIndex (serveRemotely false)");
        f.flow("was", "getSmarTraveler (sourceURL " + base + "/was?city=was)", "passAsHTMLIndex (serveRemotely false)");
        f.flow("nobody", "getSmarTraveler (sourceURL " + base + "/nobody?city=was)");
        // The tests read these entries as symbol:min:max. BA:50: gives a minimum of 50, so BA at
        // 40 reports "below min price". GE::200 gives a maximum of 200, so GE at 300 reports
        // "above max price".
        f.flow("quote", "getStockQuote (symbols IBM BA:50: GE::200 LU)", "passAsHTMLIndex (serveRemotely false)");
        // Mirrors the index and the same-host pages it references; the "one" flow copies only the
        // page, and "gone" asks for a path that answers 404.
        f.flow("copy", "getRootPlusReferences (url " + base + "/site/index.html)");
        f.flow("one", "getOnePage (url " + base + "/site/index.html)");
        f.flow("gone", "getOnePage (url " + base + "/site/missing.html)");
        // Points the executive's proxy at the loopback server, which is how the modules with a
        // fixed host reach the pages above.
        pam.config("(proxyHost localhost) (proxyPort " + port + ")", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
        web.stop(0);
    }

    static void assertHas(String text, String... parts)
    {
        // The failure message names the missing part and shows the whole text.
        for (String p : parts) assertTrue(text.contains(p), p + " in\n" + text);
    }

    @Test
    void altavistaReadsEachFormat() throws Exception
    {
        // Only this test waits for the executive to be ready, so the other tests rely on pam.first
        // to wait for their outputs.
        pam.awaitLog("Web service access ok", 30);
        assertHas(pam.first("out/av97"), "Hit one", "First hit text", "Hit two", "Second hit text", "http://two.example/");
        assertHas(pam.first("out/av98"), "Hit one", "First hit text", "Hit two", "Second hit text");
        assertHas(pam.first("out/av99"), "Hit one", "First hit text", "Hit two", "Second hit text");
        String a = pam.first("out/av99a");
        // The second item has an empty abstract, shown as "no description". The third item has no
        // title, so nothing of it may appear.
        assertHas(a, "Hit one", "First hit text", "Hit two", "no description");
        assertFalse(a.contains("Third"), a);
    }

    @Test
    void exciteKeywordKeepsTheRatedHits() throws Exception
    {
        String page = pam.first("out/excite");
        assertHas(page, "Keyword one", "http://k1.example/", "Keyword two");
        assertFalse(page.contains("An ad"), page);
    }

    @Test
    void newstrackerReadsBothVersionsAndRefusesAnotherHost() throws Exception
    {
        for (String v : new String[] { "out/nt98", "out/nt99" })
            assertHas(pam.first(v), "Tracker one", "Wire: The first story.", "Tracker two", "Post: The second story.", "http://news.example/2");
        // The ntlocal flow, aimed at localhost, must be refused with this message.
        pam.awaitLog("must be from nt.excite.com", 30);
    }

    @Test
    void bnnMakesSummaryAndStoryProductsAndReportsACutRecord() throws Exception
    {
        assertHas(pam.first("out/bnn"), "(Summary) Storm summary", "(Story) The storm story.", "(Story) The vote story.");
        // The cut third record, with no story, is expected to show up in the log as this
        // exception, while its two full records still give products.
        pam.awaitLog("NullPointerException", 30);
    }

    @Test
    void smarTravelerReadsBothLayoutsAndReportsAPageWithoutBody() throws Exception
    {
        assertHas(pam.first("out/bos"), "Route 128", "Heavy near exit 20.", "Route 3", "Clear all the way.");
        assertHas(pam.first("out/was"), "Beltway I-95", "slow near the bridge.", "Beltway Route 1", "clear.");
        // Comes from the "nobody" flow, whose page has no body.
        pam.awaitLog("Unable to parse smarTraveler content", 30);
    }

    @Test
    void stockQuotesPairEachSymbolWithItsRow() throws Exception
    {
        String page = pam.first("out/quote");
        assertHas(page, "quote at $120.5", "quote below min price", "Volume: 2,000", "quote above max price", "Last trade price: 300");
        // Logged for the LU row, which has too few cells.
        pam.awaitLog("GetQuotePIM unable to parse input", 30);
    }

    @Test
    void stockQuoteMainPrintsTheQuotes() throws Exception
    {
        try (PamRun run = new PamRun("quotemain"))
        {
            // The main runs in its own JVM, so the proxy reaches it as system properties instead
            // of executive properties.
            run.jvmOptions.addAll(java.util.List.of("-DproxyHost=localhost", "-DproxyPort=" + web.getAddress().getPort()));
            // The main prints each symbol on its own line, followed by its quote line.
            assertHas(run.runMain("org.mitre.pam.getter.GetQuotePIM"), "IBM\nquote at $120.5", "BA\nquote at $40");
        }
    }

    @Test
    void webCopyMirrorsThePageAndItsSameHostLinks() throws Exception
    {
        // The copied index, once some file under out/copy holds the text "Page two".
        String index = pam.holding("out/copy", "Page two", 90);
        // The backreferences \1 and \2 require both links to a page to use the same local file
        // name, with the fragment kept. The [^"/] classes require flat local names with no slash,
        // and width=1 must come back quoted.
        assertTrue(index.matches("(?s).*<a href=\"([^\"/]+\\.html)#part\">Page two</a> <a href=\"\\1\">Again</a> "
            + "<a href=\"([^\"/]+\\.html)\">Three</a> <a href=\"\\2#end\">Three end</a> .*<img src=\"[^\"/]+\\.gif\" width=\"1\"> .*"), index);
        // The off-host link is kept as it was but rewritten with double-quoted attributes, and the
        // comment passes through.
        assertHas(index, "<a HREF=\"http://elsewhere.example/x.html\" target=\"_top\">Away</a>", "<!-- a comment -->");
        // The linked page itself must also be copied.
        pam.holding("out/copy", "The second page", 90);
        // one page only: the same-host link points back to the site, the image is copied
        String one = pam.holding("out/one", "Page two", 90);
        // With a single page copied, its relative link is made absolute against the server,
        // fragment included.
        assertHas(one, "<a href=\"http://localhost:" + web.getAddress().getPort() + "/site/page2.html#part\">");
        // The "gone" flow's end in the log marks its one attempt as finished before the missing
        // output is checked.
        pam.awaitLog("src_gone\tend pim", 60);
        assertFalse(pam.file("out/gone").exists(), "a missing page copies nothing");
    }
}

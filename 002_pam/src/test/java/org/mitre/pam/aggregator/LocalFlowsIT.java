/*
 * Runs one executive holding many small flows, so that each local getter and each product-only
 * aggregator can be checked on its own. start() writes input files under in/, describes every node
 * and wire through Flows, writes the config and starts the executive once with -nogui; every test
 * then works against that one shared run. Each flow leaves its result in out/NAME. A test either
 * waits there for files with files(), or reads the page text with page(). stop() closes the run
 * after all tests.
 */
package org.mitre.pam.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

/**
 * The local getters and the aggregators that work on products alone, each in a flow of one
 * executive started on a config; each result is read where its flow puts it, a folder out/NAME
 * (files, or the HTML page passAsHTMLIndex makes of a product).
 */
class LocalFlowsIT
{
    /**
     * Set once in start() and closed in stop(); every test reads from this one running executive,
     * so tests do not start or reset anything themselves.
     */
    static PamRun pam;

    /**
     * Added to a node's options to give it a periodic schedule; the rand, change, datechange,
     * archive, swa and pull_trigger nodes use it.
     */
    static final String PERIODIC = "(schedule periodic) (period 3)";
    /**
     * The last step of most flows, so their result is a page that page() can strip to text;
     * serveRemotely false is set on every use.
     */
    static final String HTML = "passAsHTMLIndex (serveRemotely false)";

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("localflows");
        pam.write("in/sw/a.txt", "a");
        // Each input file holds its own name as text; for example, in/rand/r1.txt contains
        // "rand/r1". The folders feed the getDirectory sources below, one folder per flow.
        for (String n : new String[] { "rand/r1", "rand/r2", "rand/r3", "zip/a", "zip/b", "count/one", "count/two",
            "queue/q1", "queue/q2", "trig/t1", "archive/x1", "archive/x2", "datechange/d1", "change/c1" })
            pam.write("in/" + n + ".txt", n);
        // A zip built here rather than by wrapAsZip, with one empty entry c.txt; the plainzip flow
        // must leave out/plainzip unmade.
        pam.file("in/plainzip").mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(pam.file("in/plainzip/pack.zip"))))
        {
            z.putNextEntry(new ZipEntry("c.txt"));
        }
        // Input for the farurl flow, whose forwardAsURL step is expected to log "is not within
        // local reach" and put nothing out.
        pam.write("in/far/u1.txt", "u1");

        Flows f = new Flows();
        // The countProducts test reads productCount from 0checkpts/ckpt.txt, so the checkpoint
        // settings here bear on that test.
        f.node("checkpoint", "saver", "(period 4) (lastUpdateLong 0)");
        // Source nodes come out named src_ plus the flow name; tests rely on this in page text
        // ("src_pim1", "src_date") and in the AgentEdit query ("src_reenabled").
        f.flow("pim1", "getPIM1 (content \"hello one\")", HTML);
        f.flow("pimurl", "getPIMURL", HTML);
        f.flow("pimcomplex", "getPIMComplex", HTML);
        f.flow("pimindexed", "getPIMIndexed", HTML);
        f.flow("pimbytes", "getPIMByteArray", HTML);
        f.flow("pimdict", "getPIMDictionary", HTML);
        f.flow("continuous", "getPIMContinuous (repetitions 3)", HTML);
        // With the schedule none option on its HTML step, and repetitions -1, this flow keeps
        // sending for as long as the source stays enabled; its test disables and re-enables
        // src_reenabled over HTTP.
        f.flow("reenabled", "getPIMContinuous (repetitions -1) (sendToSendDelayMillis 5000)", HTML + " (schedule none)");
        // Declares the getFile type through its Java class before the getfile flow names that
        // type.
        f.node("pimType", "getFile", "(javaClass org.mitre.pam.getter.GetFile)");
        f.flow("getfile", "getFile (fileList in/zip/a.txt)");
        // Wired by hand, not by flow(), so that the periodic passOneRandomProduct writes to a
        // putDirectory with deleteBeforeOutput set; the test expects exactly one of r1, r2, r3
        // there.
        f.wire(f.node("getDirectory", "src_rand", "(sourceDirectory in/rand)"), f.node("passOneRandomProduct", "rand", PERIODIC));
        // wire() accepts a "type name" string as written here, as well as what node() returns.
        f.wire("passOneRandomProduct rand", f.node("putDirectory", "put_rand", "(localTargetDirectory out/rand) (deleteBeforeOutput true)"));
        // The content never changes, so notifyOfChange should pass it only once; the test waits
        // and still finds one file.
        f.flow("change", "getPIM1 (content same)", "notifyOfChange " + PERIODIC, HTML);
        f.flow("datechange", "getDirectory (sourceDirectory in/datechange)", "notifyOfDateChange " + PERIODIC, HTML);
        f.flow("zip", "getDirectory (sourceDirectory in/zip)", "wrapAsZip");
        f.flow("unzip", "getDirectory (sourceDirectory in/zip)", "wrapAsZip", "unwrapFromZip");
        f.flow("plainzip", "getDirectory (sourceDirectory in/plainzip)", "unwrapFromZip");
        f.flow("expire", "getPIMExpired", "expireOldProducts", HTML);
        // archive is followed by a periodic PassThru; the test expects x1.txt and x2.txt to come
        // out.
        f.flow("archive", "getDirectory (sourceDirectory in/archive)", "archive", "PassThru " + PERIODIC);
        f.flow("headlines", "getPIMComplex", "headlinesOnly", HTML);
        f.flow("url", "getPIMComplex", "forwardAsURL", HTML);
        f.flow("farurl", "getDirectory (sourceDirectory in/far)", "forwardAsURL", HTML);
        f.flow("flatten", "getPIMComplex", "flattenProductHierarchy", HTML);
        f.flow("subkey", "getPIMComplex", "filterSubproductByKeyword (wordList first)", HTML);
        // With the pattern yyyy, the id should end in the current year; the test looks for
        // "src_date" followed by Year.now().
        f.flow("date", "getPIM1 (content dated)", "appendDateToId (datePattern yyyy)", HTML);
        // The two-character separator := splits "city:=Boston" into the attribute city, which
        // productAttribute_city Boston then matches.
        f.flow("attrs", "getPIM1 (content \"city:=Boston\")", "extractProperties (keyValueSeparator :=)",
            "passIfProductAttributesMatch (productAttribute_city Boston)", HTML);
        f.flow("notify", "getPIM1 (content noticed)", "notifyOfProduct", HTML);
        f.flow("stream", "getPIM1 (content streamed)", "streamThru", HTML);
        f.flow("count", "getDirectory (sourceDirectory in/count)", "countProducts");
        // lineSeparator ; splits the content into a latitude line and a longitude line. polybad
        // differs only by E in the latitude, which the test expects to be logged as "bad
        // hemisphere".
        f.flow("polygon", "getPIM1 (content \"latitude:36.00.00N;longitude:71.00.00W\")",
            "extractProperties (lineSeparator ;)", "passIfPointInsidePolygon", HTML);
        f.flow("polybad", "getPIM1 (content \"latitude:36.00.00E;longitude:71.00.00W\")",
            "extractProperties (lineSeparator ;)", "passIfPointInsidePolygon", HTML);
        f.flow("queue", "getDirectory (sourceDirectory in/queue)", "queue");
        // The replacement list is a pair, old text then new. In replacebad, the single word lonely
        // leaves the content as it was, and the test expects a warning in the log.
        f.flow("replace", "getPIM1 (content \"No problems\")", "replaceWords (replacementList \"No problems\" \"All clear\")", HTML);
        f.flow("replacebad", "getPIM1 (content kept)", "replaceWords (replacementList lonely)", HTML);
        // switch sends only to the sinks named in selectedSinks. Its test expects a.txt in out/swb
        // and no out/swa folder at all.
        String sw = f.flow("swa", "getDirectory (sourceDirectory in/sw)", "switch (selectedSinks put_swb) " + PERIODIC);
        f.wire(sw, f.node("putDirectory", "put_swb", "(localTargetDirectory out/swb)"));
        // With method all, both keywords must be found. The second source src2_keys adds "green
        // pear" through the flow's pull_keys step, so apple and pear can be met across
        // subproducts; keysnone asks for plum and should put nothing out.
        f.flow("keys", "getPIM1 (content \"red apple\")", "passIfKeywordsMatch (keyWords apple pear) (method all)", HTML);
        f.wire(f.node("getPIM1", "src2_keys", "(content \"green pear\")"), "PassThru pull_keys");
        f.flow("keysnone", "getPIM1 (content \"red apple\")", "passIfKeywordsMatch (keyWords apple plum) (method all)", HTML);
        // generateTrigger activates its output, a juggler with no schedule of its own
        f.wire(f.node("getPIM1", "src_trigger", "(content go)"), f.node("PassThru", "pull_trigger", PERIODIC));
        f.wire("PassThru pull_trigger", f.node("generateTrigger", "trigger", ""));
        // With schedule none, held has no schedule of its own. The trigger chain above is what
        // activates it, and held then moves in/trig into out/trig.
        String held = f.node("passThru", "held", "(schedule none)");
        f.wire("generateTrigger trigger", held);
        f.wire(f.node("getDirectory", "src_trig", "(sourceDirectory in/trig)"), held);
        f.wire(held, f.node("putDirectory", "put_trig", "(localTargetDirectory out/trig)"));

        // The thread counts come first, then the node and connector lists built above; cfg.pdif in
        // the start arguments is the config file name.
        pam.config("(PIMThreadCount 8) (DIMThreadCount 6)", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    /** The names of the files in out/NAME, once there are at least min of them. */
    static List<String> files(String name, int min) throws Exception
    {
        File dir = pam.file("out/" + name);
        // dir.list() is null while the folder does not exist, so the check stays false until the
        // folder exists and holds at least min entries.
        pam.await(min + " files in out/" + name, 90, () -> dir.list() != null && dir.list().length >= min);
        String[] names = dir.list();
        // Sorted so that tests can compare with List.of no matter what order the file system lists
        // in.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The text of the first page in out/NAME, tags taken out. */
    static String page(String name) throws Exception
    {
        // Strips every tag, then turns &#39; and &quot; back into quote marks; this way a test can
        // look for "Sam's Favorite URLs" as plain text.
        return pam.first("out/" + name).replaceAll("<[^>]*>", "").replace("&#39;", "'").replace("&quot;", "\"");
    }

    @Test
    void testGettersMakeTheirProducts() throws Exception
    {
        assertTrue(page("pim1").contains("src_pim1 - Creates a string product - hello one"));
        assertTrue(page("pimurl").contains("Creates a URL product"));
        assertTrue(page("pimcomplex").contains("Sam's Favorite URLs"));
        assertTrue(page("pimindexed").contains("The index page - contains html"));
        assertTrue(page("pimbytes").contains("Byte array - 05 a8 ff 16"));
        assertTrue(page("pimdict").contains("iPAMDictionaryName: testDictionary"));
        // repetitions 3 should give three files; files() waits until at least three are present.
        assertEquals(3, files("continuous", 3).size(), "getPIMContinuous sends its repetitions");
        assertEquals(List.of("a.txt"), files("getfile", 1));
    }

    @Test
    void getPIMContinuousGoesOnAfterAQuickDisableAndEnable() throws Exception
    {
        // Counts the files already sent, so the check after re-enabling can ask for two more than
        // that.
        int sent = files("reenabled", 1).size();
        String edit = "agent=src_reenabled&uid=1&timecode=1&enabled=";
        // The post returns an array whose first item is the HTTP status, here expected to be
        // "200".
        assertEquals("200", pam.post("/PAM/AgentEdit.query", edit + "false", "Administrator:any")[0]);
        pam.post("/PAM/AgentEdit.query", edit + "true", "Administrator:any");
        // Passes only once at least two files have been added since the count at the start of the
        // test.
        files("reenabled", sent + 2);
    }

    @Test
    void passOneRandomProductPassesOne() throws Exception
    {
        String first = files("rand", 1).get(0);
        assertTrue(first.matches("r[123]\\.txt"), first);
        Thread.sleep(4000);
        // The sleep lets the periodic step run again; the folder must still hold a single file
        // afterwards.
        assertEquals(1, files("rand", 1).size(), "each run leaves one of the three");
    }

    @Test
    void switchSendsOnlyToTheSelectedSink() throws Exception
    {
        assertEquals(List.of("a.txt"), files("swb", 1));
        assertFalse(pam.file("out/swa").exists());
    }

    @Test
    void notifyOfChangeTellsOfNewContentOnce() throws Exception
    {
        assertTrue(page("change").contains("New or updated content"));
        Thread.sleep(8000);
        // After a wait, the unchanged content must still have produced only one file.
        assertEquals(1, files("change", 1).size(), "unchanged content is not passed again");
    }

    @Test
    void notifyOfDateChangeListsNewFiles() throws Exception
    {
        assertTrue(page("datechange").contains("d1.txt - file"));
    }

    @Test
    void wrapAsZipAndUnwrapFromZip() throws Exception
    {
        String zip = files("zip", 1).get(0);
        // wrapAsZip names its output with the prefix wrp and the suffix .zip.
        assertTrue(zip.startsWith("wrp") && zip.endsWith(".zip"));
        try (ZipFile z = new ZipFile(new File(pam.file("out/zip"), zip)))
        {
            List<String> entries = z.stream().map(ZipEntry::getName).collect(Collectors.toList());
            // Entries are matched by how their names end, so any folder part in an entry name does
            // not matter.
            assertTrue(entries.stream().anyMatch(e -> e.endsWith("a.txt")) && entries.stream().anyMatch(e -> e.endsWith("b.txt")), entries.toString());
        }
        assertEquals(List.of("a.txt", "b.txt"), files("unzip", 2));
        assertFalse(pam.file("out/plainzip").exists(), "a zip not made by wrapAsZip is not unwrapped");
    }

    @Test
    void expireOldProductsDropsTheExpiredOnes() throws Exception
    {
        String page = page("expire");
        assertTrue(page.contains("Black Coffee"));
        assertFalse(page.contains("Cup O' Joe"));
        assertFalse(page.contains("String Product #1"));
    }

    @Test
    void archiveKeepsWhatCameIn() throws Exception
    {
        assertEquals(List.of("x1.txt", "x2.txt"), files("archive", 2));
    }

    @Test
    void headlinesOnlyKeepsTheTitles() throws Exception
    {
        String page = page("headlines");
        assertTrue(page.contains("String Product #1"));
        assertFalse(page.contains("This is the first element"));
    }

    @Test
    void forwardAsURLTurnsFilesAndURLsIntoLinksAndRefusesFarFiles() throws Exception
    {
        String page = page("url");
        // abc.html should appear as a link, and the product title "String Product #1" should not.
        assertTrue(page.contains("abc.html") && !page.contains("String Product #1"), page);
        pam.awaitLog("is not within local reach", 60);
        assertFalse(pam.file("out/farurl").exists());
    }

    @Test
    void flattenProductHierarchyLeavesNoNestedContainer() throws Exception
    {
        String page = page("flatten");
        assertTrue(page.contains("abc.html"));
        assertFalse(page.contains("Vector Product #1"));
    }

    @Test
    void filterSubproductByKeywordKeepsMatchingSubproducts() throws Exception
    {
        String page = page("subkey");
        assertTrue(page.contains("This is the first element"));
        assertFalse(page.contains("Black Coffee"));
    }

    @Test
    void appendDateToIdAppendsTheYear() throws Exception
    {
        assertTrue(page("date").contains("src_date" + java.time.Year.now()));
    }

    @Test
    void extractPropertiesWithALongSeparatorFeedsAttributeMatch() throws Exception
    {
        assertTrue(page("attrs").contains("city:=Boston"));
    }

    @Test
    void notifyOfProductSendsANotice() throws Exception
    {
        assertTrue(page("notify").contains("Passes notification of a product"));
    }

    @Test
    void streamThruPassesProducts() throws Exception
    {
        assertTrue(page("stream").contains("streamed"));
    }

    @Test
    void countProductsCountsIntoItsProperty() throws Exception
    {
        assertEquals(List.of("one.txt", "two.txt"), files("count", 2));
        pam.await("productCount in the checkpoint", 30, () -> {
            try
            {
                // (?s) lets .* cross line ends, so "(productCount " followed by a digit from 1 to
                // 9 may sit anywhere in the file; reading before the file exists throws, and false
                // keeps the wait going.
                return Files.readString(pam.file("0checkpts/ckpt.txt").toPath()).matches("(?s).*\\(productCount [1-9].*");
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void passIfPointInsidePolygonPassesInsideAndReportsBadCoordinates() throws Exception
    {
        assertTrue(page("polygon").contains("latitude:36.00.00N"));
        // The log line names the bad coordinate, 36.00.00E from polybad.
        pam.awaitLog("bad hemisphere in 36.00.00E", 60);
        assertFalse(pam.file("out/polybad").exists());
    }

    @Test
    void queuePassesProducts() throws Exception
    {
        assertEquals(List.of("q1.txt", "q2.txt"), files("queue", 2));
    }

    @Test
    void replaceWordsReplacesAndWarnsOfAnOddList() throws Exception
    {
        assertTrue(page("replace").contains("All clear"));
        assertTrue(page("replacebad").contains("kept"));
        // The log is read straight away, with no wait; the two page() calls above have already
        // waited for both replace flows to put out their pages.
        assertTrue(pam.log().contains("Cannot do any filtering: invalid or missing value for replacementList"));
    }

    @Test
    void passIfKeywordsMatchAllCountsAcrossSubproducts() throws Exception
    {
        String page = page("keys");
        // Both words on one page show that the two sources' subproducts arrived together.
        assertTrue(page.contains("red apple") && page.contains("green pear"));
        assertFalse(pam.file("out/keysnone").exists());
    }

    @Test
    void generateTriggerActivatesItsOutput() throws Exception
    {
        // Only t1.txt comes out, once the trigger has activated held.
        assertEquals(List.of("t1.txt"), files("trig", 1));
    }
}

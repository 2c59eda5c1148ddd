/*
 * Checks modules that move products between machines, using servers run inside the test: a
 * MockFtpServer fake FTP server on port 21, an RMI registry on port 1099, and UDP and TCP ports
 * picked by freePort(). start() fills the fake FTP file system, builds sending and receiving flows
 * for each transport, and starts the executive. Tests check files inside the fake FTP file system,
 * files in out/, the log, and the agent editor looked up in the registry.
 */
package org.mitre.pam.getter.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;
import org.mitre.pam.rmi.editor.RemoteExecToEditor;

/**
 * Modules that move products over FTP (MockFtpServer's fake FTP server on this machine's port 21,
 * listing directories in the classic "ls -l" columns the getters read), UDP, TCP and RMI (a
 * registry on port 1099), in one executive started on a config.
 */
class TransferIT
{
    static PamRun pam;
    static FakeFtpServer ftp;
    /**
     * Held as a field so that tests can look inside the FTP server's files: ftpFile() and the
     * gbsnotify check read it directly.
     */
    static UnixFakeFileSystem ftpFiles;
    /**
     * Created in this process, so the editor test can list and look up the names the executive
     * binds.
     */
    static Registry registry;

    /**
     * Opens a socket on port 0 to learn a free port number, then closes the socket so that a node
     * can take that port.
     */
    static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("transfer");
        ftpFiles = new UnixFakeFileSystem();
        for (String dir : new String[] { "/pub", "/incoming", "/gbs", "/gbsnotify" }) ftpFiles.add(new DirectoryEntry(dir));
        ftpFiles.add(new FileEntry("/pub/a.txt", "ftp a"));
        ftpFiles.add(new FileEntry("/pub/b.txt", "ftp b"));
        // Lists each entry in ls -l columns: permissions, link count, owner, group, size, a date
        // in MMM dd HH:mm form with US month names, and the name. For example, a.txt holds "ftp
        // a", so its size column is 5.
        ftpFiles.setDirectoryListingFormatter(e -> String.format("%s %3d %-8s %-8s %7d %s %s",
            e.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", 1, "pam", "pam", e.getSize(),
            new java.text.SimpleDateFormat("MMM dd HH:mm", java.util.Locale.US).format(e.getLastModified()), e.getName()));
        ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        ftp.setFileSystem(ftpFiles);
        // The account pam/secret, with home /, is what the login string below sends; badftp sends
        // the password wrong instead.
        ftp.addUserAccount(new UserAccount("pam", "secret", "/"));
        ftp.start();
        registry = LocateRegistry.createRegistry(1099);

        for (String n : new String[] { "up/u1", "up/u2", "gbs/g1", "udp/d1", "udp/d2", "tcp/t1", "tcp/t2", "rmi/r1", "rmi/r2", "badftp/x" })
            pam.write("in/" + n + ".txt", n);
        int udp = freePort(), tcp = freePort();
        String login = "(user pam) (password secret)";
        Flows f = new Flows();
        f.flow("ftplist", "getFTPDirectory (ftpUrl ftp://localhost/pub) " + login, "passAsHTMLIndex (serveRemotely false)");
        // Credentials here take the form user@host{password}, not the separate user and password
        // options the other FTP nodes use.
        f.flow("ftpdate", "getFTPDirectory (ftpUrl ftp://localhost/pub) " + login, "notifyOfFTPDateChange (userHostAndPassword pam@localhost{secret}) (schedule periodic) (period 3)");
        f.flow("up", "getDirectory (sourceDirectory in/up)", "putFTP (ftpUrl ftp://localhost/incoming) " + login);
        f.flow("gbs", "getDirectory (sourceDirectory in/gbs)", "putGBSFTP (ftpUrl ftp://localhost/gbs) (notifyDir /gbsnotify) " + login);
        // The refused login should show up in the log as 530, and x.txt should never reach
        // /incoming.
        f.flow("badftp", "getDirectory (sourceDirectory in/badftp)", "putFTP (ftpUrl ftp://localhost/incoming) (user pam) (password wrong)");
        f.flow("udpsend", "getDirectory (sourceDirectory in/udp)", "putUDP (destinationPort " + udp + ")");
        f.wire(f.node("acceptUDP", "udpin", "(listenPort " + udp + ")"), f.node("putDirectory", "put_udp", "(localTargetDirectory out/udp)"));
        // Declares the two types by Java class, so the tcpsend and tcpin nodes can name them.
        f.node("dimType", "putSerialized", "(javaClass org.mitre.pam.putter.PutSerializedProduct)");
        f.node("pimType", "acceptSerialized", "(javaClass org.mitre.pam.getter.remote.AcceptSerializedProduct)");
        f.flow("tcpsend", "getDirectory (sourceDirectory in/tcp)", "putSerialized (destinationPort " + tcp + ")");
        f.wire(f.node("acceptSerialized", "tcpin", "(listenPort " + tcp + ")"), f.node("putDirectory", "put_tcp", "(localTargetDirectory out/tcp)"));
        // The sender and the receiver use the same RMI name, pamIn on the registry made in
        // start().
        f.flow("rmisend", "getDirectory (sourceDirectory in/rmi)", "putToRemoteConnector (connectorObjectName rmi://localhost:1099/pamIn)");
        f.wire(f.node("remoteConnector", "rmiin", "(proxyServiceName rmi://localhost:1099/pamIn)"), f.node("putDirectory", "put_rmi", "(localTargetDirectory out/rmi)"));
        f.node("remoteAgentEditor", "editor", "");
        // note before is the value the editor test reads back through the remote editor.
        f.node("passThru", "edited", "(schedule none) (note before)");
        pam.config("(PIMThreadCount 6) (DIMThreadCount 6)", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
        ftp.stop();
    }

    static String ftpFile(String path) throws Exception
    {
        // Polls the fake file system until the path exists, then reads the entry's bytes as a
        // string in the platform charset.
        pam.await("ftp file " + path, 90, () -> ftpFiles.exists(path));
        return new String(((FileEntry) ftpFiles.getEntry(path)).createInputStream().readAllBytes());
    }

    @Test
    void getFTPDirectoryListsTheFilesAsURLs() throws Exception
    {
        String page = pam.first("out/ftplist");
        assertTrue(page.contains("ftp://localhost/pub/a.txt") && page.contains("ftp://localhost/pub/b.txt"), page);
    }

    @Test
    void notifyOfFTPDateChangeFetchesChangedFiles() throws Exception
    {
        pam.await("the fetched files", 90, () -> {
            // Walks every folder level, because the fetched files may sit below out/ftpdate. The
            // stream is closed by the try, and an exception, such as the folder not existing yet,
            // gives false so the wait goes on.
            try (var files = Files.walk(pam.file("out/ftpdate").toPath()))
            {
                return files.filter(p -> p.toString().endsWith("a.txt") || p.toString().endsWith("b.txt")).count() >= 2;
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void putFTPStoresTheFilesAndReportsARefusedLogin() throws Exception
    {
        assertEquals("up/u1", ftpFile("/incoming/u1.txt"));
        assertEquals("up/u2", ftpFile("/incoming/u2.txt"));
        pam.await("the refused login reported", 60, () -> {
            try
            {
                // 530 is the FTP reply for a failed login.
                return pam.log().contains("530");
            }
            catch (Exception e)
            {
                return false;
            }
        });
        assertTrue(!ftpFiles.exists("/incoming/x.txt"));
    }

    @Test
    void putGBSFTPStoresTheFilesAndItsNotifyFile() throws Exception
    {
        assertEquals("gbs/g1", ftpFile("/gbs/g1.txt"));
        // Any file in /gbsnotify counts as the notify file.
        pam.await("the notify file", 60, () -> !ftpFiles.listFiles("/gbsnotify").isEmpty());
    }

    @Test
    void putUDPToAcceptUDP() throws Exception
    {
        assertEquals("udp/d1", pam.read("out/udp/d1.txt"));
        assertEquals("udp/d2", pam.read("out/udp/d2.txt"));
    }

    @Test
    void putSerializedProductToAcceptSerializedProduct() throws Exception
    {
        assertEquals("tcp/t1", pam.read("out/tcp/t1.txt"));
        assertEquals("tcp/t2", pam.read("out/tcp/t2.txt"));
    }

    @Test
    void putToRemoteConnectorToRemoteConnector() throws Exception
    {
        assertEquals("rmi/r1", pam.read("out/rmi/r1.txt"));
        assertEquals("rmi/r2", pam.read("out/rmi/r2.txt"));
    }

    @Test
    void remoteAgentEditorReadsAndEditsAgents() throws Exception
    {
        pam.await("the editor bound", 60, () -> {
            try
            {
                // Waits for the executive to bind the name remoteAgentEditor in the registry
                // before the lookup below.
                return List.of(registry.list()).contains("remoteAgentEditor");
            }
            catch (Exception e)
            {
                return false;
            }
        });
        RemoteExecToEditor editor = (RemoteExecToEditor) registry.lookup("remoteAgentEditor");
        // The agent's note option comes back as the value set in the config.
        assertEquals("before", editor.getActiveAgent("edited").get("note").toString());
        editor.deleteAgent("edited");
        // After deleteAgent, the same editor reports edited as no longer active.
        assertTrue(!editor.isActiveAgent("edited"));
    }
}

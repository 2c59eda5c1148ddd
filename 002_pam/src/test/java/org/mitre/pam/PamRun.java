package org.mitre.pam;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the program as pam.sh does, in a folder of its own under target/it, for the tests: the
 * class path of the test (the parts' jars) and the policy file of the RMI security manager.
 */
public class PamRun implements AutoCloseable
{
    public final File dir;
    public final int port;
    /** More options for the Java command, e.g. system properties. */
    public final List<String> jvmOptions = new ArrayList<>();
    private Process process;

    public PamRun(String name) throws IOException
    {
        dir = new File("target/it-runs", name).getAbsoluteFile();
        if (dir.exists())
        {
            try (var paths = Files.walk(dir.toPath()))
            {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        dir.mkdirs();
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
    }

    public File file(String path)
    {
        return new File(dir, path);
    }

    /** Writes a file of the run's folder, making its folders. */
    public File write(String path, String text) throws IOException
    {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** Writes cfg.pdif: the exec node on this run's port, then the given nodes and connectors. */
    public String config(String nodes, String connectors) throws IOException
    {
        return config("", nodes, connectors);
    }

    /** Writes cfg.pdif: the exec node on this run's port with more properties, then the nodes and connectors. */
    public String config(String execProperties, String nodes, String connectors) throws IOException
    {
        write("cfg.pdif", "(pdif (node (exec exec (serverPortNumber " + port + ") " + execProperties + ")\n" + nodes
            + ") (connector " + connectors + "))");
        return "cfg.pdif";
    }

    private ProcessBuilder builder(String mainClass, String... args)
    {
        List<String> cmd = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.security.manager=allow",
            "-Djava.security.policy=" + new File(System.getProperty("pam.root"), "pam.policy").getAbsolutePath()));
        cmd.addAll(jvmOptions);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
    }

    /** Runs the program to its end and returns what it printed. */
    public String run(String... args) throws Exception
    {
        return runMain("org.mitre.pam.PAM", args);
    }

    /** Runs a class's main in the run's folder to its end and returns what it printed. */
    public String runMain(String mainClass, String... args) throws Exception
    {
        Process p = builder(mainClass, args).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** Starts the program, its output going to stdout.txt. */
    public PamRun start(String... args) throws IOException
    {
        close();
        process = builder("org.mitre.pam.PAM", args).redirectOutput(file("stdout.txt")).start();
        return this;
    }

    /** Starts the program through pam.sh, as a user does, with the caller's CLASSPATH given. */
    public PamRun startScript(String classPath, String... args) throws IOException
    {
        close();
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("pam.root"), "pam.sh").getAbsolutePath()));
        cmd.addAll(List.of(args));
        ProcessBuilder b = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(file("stdout.txt"));
        b.environment().put("CLASSPATH", classPath);
        process = b.start();
        return this;
    }

    public String log() throws IOException
    {
        File f = file("0checkpts/log.txt");
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    /** Waits up to the seconds given for the condition; fails with the log if it never holds. */
    public void await(String what, int seconds, BooleanSupplier condition) throws Exception
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end)
        {
            if (condition.getAsBoolean()) return;
            Thread.sleep(250);
        }
        fail("not seen in " + seconds + " s: " + what + "\n--- log:\n" + log());
    }

    /** The text of the file, once it is there and not empty. */
    public String read(String path) throws Exception
    {
        await(path, 90, () -> file(path).length() > 0);
        return Files.readString(file(path).toPath());
    }

    /** The text of the first file in the folder, once there is one. */
    public String first(String folder) throws Exception
    {
        File dir = file(folder);
        await("a file in " + folder, 90, () -> dir.list() != null && dir.list().length > 0);
        return Files.readString(new File(dir, dir.list()[0]).toPath());
    }

    /** The text of a file in the folder that holds the text, once there is one. */
    public String holding(String folder, String text, int seconds) throws Exception
    {
        String[] found = { null };
        await("a file in " + folder + " holding " + text, seconds, () -> {
            File[] files = file(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                try
                {
                    String s = Files.readString(files[i].toPath(), StandardCharsets.ISO_8859_1);
                    if (s.contains(text)) found[0] = s;
                }
                catch (IOException e)
                {
                }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the file to hold the text. */
    public void awaitText(String path, String text, int seconds) throws Exception
    {
        await(path + " holding " + text, seconds, () -> {
            try
            {
                return Files.readString(file(path).toPath()).contains(text);
            }
            catch (IOException e)
            {
                return false;
            }
        });
    }

    public void awaitLog(String text, int seconds) throws Exception
    {
        await("log line " + text, seconds, () -> {
            try
            {
                return log().contains(text);
            }
            catch (IOException e)
            {
                return false;
            }
        });
    }

    /** GETs a path of the program's web server: the status, then the body. */
    public String[] get(String path, String userAndPassword) throws IOException
    {
        return post(path, null, userAndPassword);
    }

    /** POSTs a form body (GETs when it is null): the status, then the body. */
    public String[] post(String path, String form, String userAndPassword) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        if (userAndPassword != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes()));
        if (form != null)
        {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        return new String[] { Integer.toString(code), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1) };
    }

    public void close()
    {
        if (process != null)
        {
            process.destroyForcibly();
            try
            {
                process.waitFor();
            }
            catch (InterruptedException e)
            {
            }
            process = null;
        }
    }
}

package Acme.Serve;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Stand-in for the customised Acme web server the program was built with (outside code that no
 * registry serves). A small working HTTP/1.0 server for the servlet 2.2 API with the members the
 * program calls: one thread a connection, servlets matched by path pattern in the order they were
 * added, the catch-all "*" last.
 */
public class Serve implements Runnable
{
    static final int BUFFER_SIZE = 8192;
    private final Object reporter; // an org.mitre.pam.interfaces.Reporter, called by name
    private final Vector patterns = new Vector();
    private final Map servlets = new LinkedHashMap(); // pattern -> servlet
    private final Map initialized = new IdentityHashMap();
    private final ServletContext context;
    private ServerSocket serverSocket;
    private int port;

    public Serve(int port, Object reporter)
    {
        this.port = port;
        this.reporter = reporter;
        context = (ServletContext) Proxy.newProxyInstance(Serve.class.getClassLoader(),
            new Class[] { ServletContext.class }, new ContextHandler());
    }

    /** Maps a pattern ("/exact", "/prefix/*" or "*") to a servlet, initialising it once. */
    public synchronized void addServlet(String pattern, Servlet servlet)
    {
        if (!servlets.containsKey(pattern)) patterns.addElement(pattern);
        servlets.put(pattern, servlet);
        if (initialized.put(servlet, servlet) == null)
        {
            try
            {
                servlet.init(makeConfig(servlet));
            }
            catch (Exception e)
            {
                report("reportException", e);
            }
        }
    }

    public void startAcceptingConnections(int port) throws IOException
    {
        this.port = port;
        serverSocket = new ServerSocket(port);
        Thread t = new Thread(this, "Acme.Serve " + port);
        t.start();
    }

    public void killWebService()
    {
        try
        {
            if (serverSocket != null) serverSocket.close();
        }
        catch (IOException e)
        {
        }
    }

    public void run()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket s = serverSocket.accept();
                new Thread(() -> handle(s), "Acme.Serve connection").start();
            }
            catch (IOException e)
            {
                if (!serverSocket.isClosed()) report("reportException", e);
            }
        }
    }

    /** The servlet for a path: exact patterns and "/prefix/*" in order, then "*". */
    synchronized Servlet match(String path)
    {
        Servlet fallback = null;
        for (int i = 0; i < patterns.size(); i++)
        {
            String p = (String) patterns.elementAt(i);
            if (p.equals("*")) fallback = (Servlet) servlets.get(p);
            else if (p.endsWith("/*") ? path.startsWith(p.substring(0, p.length() - 1)) : p.equals(path))
                return (Servlet) servlets.get(p);
        }
        return fallback;
    }

    private void handle(Socket s)
    {
        try (Socket socket = s)
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.trim().length() == 0) return;
            String[] parts = line.split(" ");
            Map headers = new LinkedHashMap();
            String h;
            while ((h = readLine(in)) != null && h.length() > 0)
            {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            String uri = parts.length > 1 ? parts[1] : "/";
            int q = uri.indexOf('?');
            String path = URLDecoder.decode((q >= 0 ? uri.substring(0, q) : uri).replace("+", "%2B"), "UTF-8");
            Request req = new Request(parts[0], uri, path, q >= 0 ? uri.substring(q + 1) : null,
                parts.length > 2 ? parts[2] : "HTTP/1.0", headers, in, socket);
            Response res = new Response(socket.getOutputStream());
            Servlet servlet = match(path);
            try
            {
                if (servlet == null) res.sendError(404, "Not Found");
                else servlet.service((HttpServletRequest) req.proxy(HttpServletRequest.class), (HttpServletResponse) res.proxy(HttpServletResponse.class));
            }
            catch (Exception e)
            {
                report("reportException", e);
                if (!res.committed)
                {
                    res.buffer.reset();
                    res.sendError(500, e.toString());
                }
            }
            res.out.flush();
        }
        catch (IOException e)
        {
        }
    }

    static String readLine(InputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r') sb.append((char) c);
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }

    void report(String method, Object arg)
    {
        try
        {
            Class type = arg instanceof Throwable ? Throwable.class : String.class;
            reporter.getClass().getMethod(method, type).invoke(reporter, arg);
        }
        catch (Exception e)
        {
            System.err.println(arg);
        }
    }

    private ServletConfig makeConfig(final Servlet servlet)
    {
        return (ServletConfig) Proxy.newProxyInstance(Serve.class.getClassLoader(),
            new Class[] { ServletConfig.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getServletContext": return context;
                    case "getServletName": return servlet.getClass().getName();
                    case "getInitParameterNames": return new Vector().elements();
                    default: return defaultValue(m);
                }
            });
    }

    static Object defaultValue(Method m)
    {
        Class r = m.getReturnType();
        if (r == boolean.class) return Boolean.FALSE;
        if (r == int.class) return Integer.valueOf(0);
        if (r == long.class) return Long.valueOf(-1);
        return null;
    }

    /** Dispatches the interface methods that a class below implements by name. */
    abstract static class Handler implements InvocationHandler
    {
        Object proxy(Class type)
        {
            return Proxy.newProxyInstance(Serve.class.getClassLoader(), new Class[] { type }, this);
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            try
            {
                Method own = getClass().getDeclaredMethod(m.getName(), m.getParameterTypes());
                own.setAccessible(true);
                return own.invoke(this, args);
            }
            catch (NoSuchMethodException e)
            {
                if (m.getName().equals("toString")) return getClass().getName();
                if (m.getName().equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                if (m.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
                // Any request, response, config or context method that no handler below defines
                // gives null, zero, false or -1 here, and its setters do nothing. So getSession
                // gives null, getAttribute gives null after setAttribute, and getReader gives
                // null, whereas the servlet API creates a session, keeps attributes and returns a
                // reader for the body.
                return defaultValue(m);
            }
            catch (java.lang.reflect.InvocationTargetException e)
            {
                throw e.getTargetException();
            }
        }
    }

    class ContextHandler extends Handler
    {
        void log(String msg) { report("log", msg); }
        void log(String msg, Throwable t) { report("log", msg); report("reportException", t); }
        void log(Exception e, String msg) { log(msg, e); }
        String getMimeType(String file) { return URLConnection.guessContentTypeFromName(file); }
        String getServerInfo() { return "Acme.Serve stand-in"; }
    }

    class Request extends Handler
    {
        final String method, uri, path, query, protocol;
        final Map headers;
        final InputStream in;
        final Socket socket;
        Hashtable params;
        boolean bodyRead;

        Request(String method, String uri, String path, String query, String protocol, Map headers, InputStream in, Socket socket)
        {
            this.method = method; this.uri = uri; this.path = path; this.query = query;
            this.protocol = protocol; this.headers = headers; this.in = in; this.socket = socket;
        }

        String getMethod() { return method; }
        String getRequestURI() { int q = uri.indexOf('?'); return q >= 0 ? uri.substring(0, q) : uri; }
        /**
         * Gives the whole decoded request path, and getPathInfo gives null. In the servlet API,
         * the servlet path is only the part that the servlet's mapping matched, and the rest of
         * the path is path info.
         */
        String getServletPath() { return path; }
        String getQueryString() { return query; }
        String getProtocol() { return protocol; }
        String getScheme() { return "http"; }
        String getHeader(String name) { return (String) headers.get(name.toLowerCase()); }
        java.util.Enumeration getHeaderNames() { return Collections.enumeration(headers.keySet()); }
        String getContentType() { return getHeader("content-type"); }
        String getRemoteHost() { return socket.getInetAddress().getHostName(); }
        String getRemoteAddr() { return socket.getInetAddress().getHostAddress(); }
        int getServerPort() { return port; }

        String getServerName()
        {
            String host = getHeader("host");
            if (host == null) return socket.getLocalAddress().getHostName();
            int colon = host.indexOf(':');
            return colon >= 0 ? host.substring(0, colon) : host;
        }

        int getContentLength()
        {
            String len = getHeader("content-length");
            return len == null ? -1 : Integer.parseInt(len.trim());
        }

        long getDateHeader(String name)
        {
            String value = getHeader(name);
            if (value == null) return -1;
            try
            {
                SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                return f.parse(value).getTime();
            }
            catch (Exception e)
            {
                // A header that does not parse as a date gives -1 in this stub, whereas the
                // servlet API's getDateHeader throws IllegalArgumentException.
                return -1;
            }
        }

        ServletInputStream getInputStream()
        {
            bodyRead = true;
            final int[] left = { Math.max(getContentLength(), 0) };
            return new ServletInputStream()
            {
                public int read() throws IOException
                {
                    if (left[0] <= 0) return -1;
                    left[0]--;
                    return in.read();
                }
            };
        }

        /** Query and urlencoded POST parameters, parsed at the first look-up. */
        private Hashtable params()
        {
            if (params != null) return params;
            params = query == null ? new Hashtable() : HttpUtils.parseQueryString(query);
            String type = getContentType();
            if (!bodyRead && "POST".equals(method) && type != null
                && type.startsWith("application/x-www-form-urlencoded") && getContentLength() > 0)
            {
                Hashtable post = HttpUtils.parsePostData(getContentLength(), getInputStream());
                for (java.util.Enumeration e = post.keys(); e.hasMoreElements();)
                {
                    Object key = e.nextElement();
                    params.put(key, post.get(key));
                }
            }
            return params;
        }

        String getParameter(String name)
        {
            String[] v = getParameterValues(name);
            return v == null || v.length == 0 ? null : v[0];
        }

        String[] getParameterValues(String name) { return (String[]) params().get(name); }
        java.util.Enumeration getParameterNames() { return params().keys(); }
    }

    class Response extends Handler
    {
        final OutputStream raw;
        final Map headers = new LinkedHashMap();
        int status = 200;
        String message = "OK";
        boolean committed;
        final ServletOutputStream out;

        final java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();

        /** The body is buffered, as a servlet container does, until a flush or BUFFER_SIZE bytes. */
        Response(OutputStream raw)
        {
            this.raw = raw;
            out = new ServletOutputStream()
            {
                public void write(int b) throws IOException { write(new byte[] { (byte) b }, 0, 1); }
                public void write(byte[] b, int off, int len) throws IOException
                {
                    buffer.write(b, off, len);
                    if (buffer.size() >= BUFFER_SIZE) flush();
                }
                public void flush() throws IOException
                {
                    commit();
                    buffer.writeTo(Response.this.raw);
                    buffer.reset();
                    Response.this.raw.flush();
                }
            };
        }

        /** Sends the status line and headers once, before the first bytes of the body. */
        void commit() throws IOException
        {
            if (committed) return;
            committed = true;
            StringBuffer sb = new StringBuffer("HTTP/1.0 ").append(status).append(' ').append(message).append("\r\n");
            headers.put("Connection", "close");
            for (Object k : headers.keySet()) sb.append(k).append(": ").append(headers.get(k)).append("\r\n");
            raw.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        }

        ServletOutputStream getOutputStream() { return out; }
        /**
         * This stub lets one response use both getWriter and getOutputStream, while the servlet
         * API throws IllegalStateException when the second is called. Each call here also wraps
         * out in a new writer.
         */
        java.io.PrintWriter getWriter() { return new java.io.PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.ISO_8859_1), true); }
        boolean isCommitted() { return committed; }
        int getBufferSize() { return BUFFER_SIZE; }
        void flushBuffer() throws IOException { out.flush(); }
        void setContentType(String type) { headers.put("Content-Type", type); }
        void setContentLength(int len) { headers.put("Content-Length", Integer.toString(len)); }
        void setHeader(String name, String value) { headers.put(name, value); }
        /**
         * This replaces any earlier value of the name, unlike the servlet API's addHeader, which
         * keeps that value and sends the name a second time. Names are also matched
         * case-sensitively here.
         */
        void addHeader(String name, String value) { headers.put(name, value); }
        void setIntHeader(String name, int value) { headers.put(name, Integer.toString(value)); }
        boolean containsHeader(String name) { return headers.containsKey(name); }
        void setStatus(int code) { setStatus(code, code == 200 ? "OK" : "Status"); }
        void setStatus(int code, String msg) { status = code; message = msg; }
        void sendError(int code) throws IOException { sendError(code, "Error"); }

        void setDateHeader(String name, long date)
        {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            headers.put(name, f.format(new Date(date)));
        }

        /**
         * Writes the error page after whatever body is already buffered, and does so even once the
         * response is committed. The servlet API's sendError clears the buffer first and throws
         * IllegalStateException after commit. Only handle's own catch path resets the buffer
         * before calling this.
         */
        void sendError(int code, String msg) throws IOException
        {
            setStatus(code, msg);
            setContentType("text/html");
            out.write(("<HTML><HEAD><TITLE>" + code + " " + msg + "</TITLE></HEAD><BODY><H2>" + code + " "
                + msg + "</H2></BODY></HTML>\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }

        void sendRedirect(String location) throws IOException
        {
            setHeader("Location", location);
            sendError(302, "Found");
        }
    }
}

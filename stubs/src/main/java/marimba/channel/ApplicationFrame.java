/*
 * Frames the applet and serves as its stub: both bases come from the context, every parameter is
 * null, and the proxied applet context handles only getApplicationContext and showDocument.
 */
package marimba.channel;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Stand-in for the Marimba Castanet tuner (a host program, not rebuilt; outside code that no
 * registry serves): the frame a channel's applet sits in, which is also the applet's stub.
 */
public class ApplicationFrame extends Frame implements AppletStub
{
    private final ApplicationContext context;
    private final AppletContext appletContext;

    public ApplicationFrame(Applet applet, ApplicationContext context)
    {
        super(applet.getClass().getName());
        this.context = context;
        context.channel = applet;
        appletContext = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletContext.class },
            (p, m, a) -> {
                if (m.getName().equals("getApplicationContext")) return context;
                if (m.getName().equals("showDocument")) context.showDocument((URL) a[0]);
                return null;
            });
        setLayout(new BorderLayout());
        add(applet, BorderLayout.CENTER);
        setSize(400, 120);
        applet.setStub(this);
        if (applet instanceof Application) ((Application) applet).setContext(context);
    }

    public boolean isActive() { return isVisible(); }
    public URL getDocumentBase() { return context.getBase(); }
    public URL getCodeBase() { return context.getBase(); }
    public String getParameter(String name) { return null; }
    public java.applet.AppletContext getAppletContext() { return appletContext; }
    public void appletResize(int width, int height) { setSize(width, height); }
}

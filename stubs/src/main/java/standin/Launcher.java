package standin;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.*;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Jira host program, doing for this plug-in what Jira does and no more: reads the
 * data file into the host services, installs the plug-in of atlassian-plugin.xml, builds its Spring
 * context, starts its LifecycleAware beans and serves its rest and servlet modules at /jira.
 * Usage: Launcher &lt;data file&gt; [port]
 */
public class Launcher
{
    private static final String PLUGIN_PACKAGE = "biz.zenlano.jira.lp";

    public final Host host;
    public final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final Server server;

    public Launcher(Path dataFile, int port) throws Exception
    {
        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(Launcher.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        List<String> moduleKeys = new ArrayList<>();
        NodeList nodes = plugin.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i) instanceof Element)
            {
                moduleKeys.add(((Element) nodes.item(i)).getAttribute("key"));
            }
        }
        host = new Host(dataFile, plugin.getAttribute("key"), moduleKeys);

        context.getBeanFactory().registerSingleton("host", host);
        // Beans come from a classpath scan of the plug-in package into one Spring context holding
        // the host. Jira instead wires a plug-in inside its own OSGi bundle.
        context.scan(PLUGIN_PACKAGE);
        context.refresh();
        ComponentAccessor.initialise(host, host);
        // ComponentAccessor is filled only after refresh, so a bean constructor reading it gets
        // null, unlike in Jira. Also, onStart runs at once here, whereas Jira waits until the
        // application has started.
        context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/jira");
        handler.addFilter(new FilterHolder(new Filter()
        {
            @Override
            public void init(FilterConfig config)
            {
            }

            @Override
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException
            {
                host.signIn(((HttpServletRequest) request).getHeader("Authorization"));
                try
                {
                    chain.doFilter(request, response);
                }
                finally
                {
                    host.signIn(null);
                }
            }

            @Override
            public void destroy()
            {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Only the first rest and first servlet element are served, whereas Jira serves every such
        // module.
        Element rest = (Element) plugin.getElementsByTagName("rest").item(0);
        handler.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().packages(text(rest, "package")))),
            "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        Element servlet = (Element) plugin.getElementsByTagName("servlet").item(0);
        handler.addServlet(new ServletHolder((Servlet) context.getBean(Class.forName(servlet.getAttribute("class")))),
            "/plugins/servlet" + text(servlet, "url-pattern"));
        server = new Server(port);
        server.setHandler(handler);
        server.start();
    }

    private static String text(Element element, String tag)
    {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    public int port()
    {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception
    {
        context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStop);
        server.stop();
        context.close();
    }

    public static void main(String[] args) throws Exception
    {
        Launcher launcher = new Launcher(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 2990);
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
        {
            try
            {
                launcher.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }));
        launcher.server.join();
    }
}

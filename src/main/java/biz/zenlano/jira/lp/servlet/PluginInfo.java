/*
 * Serves the plugin's information page as a servlet. Anonymous visitors are sent to the login page
 * with a return address. Logged-in users who are neither administrators nor system administrators
 * get 403. Everyone else gets a Velocity template whose context carries one boolean, the license
 * validity from LicensingSupport.
 */
package biz.zenlano.jira.lp.servlet;

import biz.zenlano.jira.lp.LicensingSupport;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PluginInfo extends HttpServlet
{
    private final static Logger log = LoggerFactory.getLogger(PluginInfo.class);

    @Autowired
    private LicensingSupport support;
    
    private static final String TEMPLATE =
        "/templates/ukrainian-lp.vm";

    @ComponentImport
    @Autowired
    private TemplateRenderer templateRenderer;
    
    @ComponentImport
    @Autowired
    private UserUtil userUtil;
    
    @ComponentImport
    @Autowired
    private JiraAuthenticationContext authenticationContext;
    
    @ComponentImport
    @Autowired
    private LoginUriProvider loginUriProvider;
    
    @ComponentImport
    @Autowired
    private PluginLicenseManager pluginLicenseManager;

    /**
     * Rebuilds the full request address so the login page can return the user to it. The query
     * string is appended only when present, so a request with query a=1 gets "?a=1" added, and one
     * without gets nothing.
     */
    private URI getUri(HttpServletRequest request)
    {
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null)
        {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        // Login is checked first, because the administrator check below reads the logged-in user.
        if (!authenticationContext.isLoggedInUser())
        {
            resp.sendRedirect(loginUriProvider.getLoginUri(getUri(req))
                .toASCIIString());
            return;
        }
        // Membership in either administrator group is enough. A user in neither gets a bare 403
        // with no body.
        if (!userUtil.getJiraAdministrators()
            .contains(authenticationContext.getLoggedInUser())
            && !userUtil.getJiraSystemAdministrators()
                .contains(authenticationContext.getLoggedInUser()))
        {
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        Map<String, Object> context = new HashMap<>();
        // "license" is the only key the template receives: true when a license is installed and
        // valid.
        context.put("license", support.isValidLicense());
        
        templateRenderer.render(TEMPLATE, context, resp.getWriter());
    }
}

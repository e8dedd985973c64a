/*
 * Reacts to license events from the Universal Plugin Manager by re-running the license validation
 * in LicensingSupport. The constructor registers this object with the plugin license event
 * registry. After that, each of the three listener methods (one for a license check, one for a
 * change, one for a removal) delegates to the same validateLicense call. They differ only in the
 * event type that triggers them.
 */
package biz.zenlano.jira.lp;

import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseChecker
{
    private static final Logger log = LoggerFactory.getLogger(LicenseChecker.class);
    
    @ComponentImport
    @Autowired
    private PluginLicenseEventRegistry pluginLicenseEventRegistry;

    @Autowired
    private LicensingSupport support;

    @Autowired
    public LicenseChecker(PluginLicenseEventRegistry pluginLicenseEventRegistry, LicensingSupport support)
    {
        this.pluginLicenseEventRegistry = pluginLicenseEventRegistry;
        this.support = support;
        // Registration comes last, after both collaborators are assigned, because any event
        // delivered from then on calls straight into support.
        this.pluginLicenseEventRegistry.register(this);
    }

    @EventListener
    public void handleEvent(PluginLicenseCheckEvent event)
    {
        // The event itself is never read: validateLicense fetches the current license again, so
        // check, change and removal events all lead to the same decision.
        support.validateLicense();
    }

    @EventListener
    public void handleEvent(PluginLicenseChangeEvent event)
    {
        support.validateLicense();
    }

    @EventListener
    public void handleEvent(PluginLicenseRemovedEvent event)
    {
        support.validateLicense();
    }
}

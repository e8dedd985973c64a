/*
 * Runs the license validation once when the host application starts the plugin, through the SAL
 * lifecycle callback. The class is exported as a LifecycleAware service so the lifecycle manager
 * can call it. onStop does nothing, so no state is reverted on stop. The event publisher passed to
 * the constructor is not stored.
 */
package biz.zenlano.jira.lp;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService(LifecycleAware.class)
public class PluginLauncher implements LifecycleAware
{
    private static final Logger log = LoggerFactory.getLogger(PluginLauncher.class);

    @Autowired
    private LicensingSupport support;
    
    @ComponentImport
    private PluginAccessor accessor;

    @Autowired
    public PluginLauncher(@JiraImport EventPublisher eventPublisher, LicensingSupport support, PluginAccessor accessor)
    {
        this.support = support;
        this.accessor = accessor;
    }

    @Override
    public void onStart()
    {
        // This covers start-up; after that, LicenseChecker re-validates on each license event.
        support.validateLicense();
    }

    @Override
    public void onStop()
    {
    }
}

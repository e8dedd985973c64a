/*
 * Decides from the current plugin license whether the module named by MODULE inside this plugin
 * should run. validateLicense is the entry point. With a missing or invalid license it calls
 * destroyPlugin, which moves the default locale and active users' locales away from Ukrainian and
 * destroys the module descriptor. With a valid license it enables the module if it is disabled.
 * isValidLicense is also read on its own by other classes to report license state.
 */
package biz.zenlano.jira.lp;

import biz.zenlano.jira.lp.storage.PluginStorage;

import com.atlassian.core.AtlassianCoreException;
import com.atlassian.core.user.preferences.Preferences;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicensingSupport
{
    private final static Logger log = LoggerFactory.getLogger(LicensingSupport.class);

    /**
     * Module key within this plugin; the controller addresses it as the plugin key, a colon, then
     * this value.
     */
    private static final String MODULE = "jira-ukrainian-lp";
    
    @ComponentImport
    @Autowired
    private PluginLicenseManager pluginLicenseManager;

    @ComponentImport
    @Autowired
    private PluginController controller;

    @ComponentImport
    @Autowired
    private PluginAccessor accessor;

    @Autowired
    private PluginStorage storage;

    @ComponentImport
    @Autowired
    private ApplicationProperties properties;
    
    @ComponentImport
    @Autowired
    private UserManager userManager;
    
    @ComponentImport
    @Autowired
    private UserPreferencesManager manager;

    @ComponentImport
    @Autowired
    private UserSearchService searchService;

    @Autowired
    public LicensingSupport(PluginLicenseManager pluginLicenseManager,
        PluginAccessor accessor, PluginStorage storage,
        ApplicationProperties properties, UserManager userManager,
        UserPreferencesManager manager, PluginController controller,
        UserSearchService searchService)
    {
        this.storage = storage;
        this.pluginLicenseManager = pluginLicenseManager;
        this.accessor = accessor;
        this.properties = properties;
        this.userManager = userManager;
        this.manager = manager;
        this.controller = controller;
        this.searchService = searchService;
    }
    
    /**
     * For an evaluation license, the first call stores the license's support entitlement number,
     * or "TRIAL" when it has none. Later calls return false only when the license has a number
     * that differs from the stored one. Non-evaluation licenses give true. Example: stored "TRIAL"
     * plus an evaluation license with a defined number means the two are not equal, so the method
     * returns false.
     */
    @Deprecated
    private boolean isLicensePaid(PluginLicense license)
    {
        if (license.isEvaluation())
        {
            if (storage.getSupportEntitlementNumber() == null)
            {
                if (license.getSupportEntitlementNumber().isDefined())
                {
                    storage.setSupportEntitlementNumber(license
                        .getSupportEntitlementNumber().get());
                } else
                {
                    storage.setSupportEntitlementNumber("TRIAL");
                }
                log.info("Ukrainian LP unlicensed");
            }
            if (!license.getSupportEntitlementNumber().isDefined())
            {
                return true;
            }
            if (!license.getSupportEntitlementNumber().get()
                .equals(storage.getSupportEntitlementNumber()))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * A license counts as valid only when one is installed and the license manager reports it
     * valid; no installed license gives false.
     */
    public boolean isValidLicense()
    {
        Option<PluginLicense> licenseOptional = pluginLicenseManager.getLicense();
        if (!licenseOptional.isDefined())
        {
            return false;
        }
        return licenseOptional.get().isValid();
    }

    private void enablePluginModule()
    {
        controller.enablePluginModule(pluginLicenseManager.getPluginKey()
            + ":" + MODULE);
    }
    
    /**
     * The default locale is reset before the enabled check, so it is switched back even when the
     * module is already off. The module descriptor is destroyed and user locales are reset only
     * while the module is enabled.
     */
    private void destroyPlugin()
    {
        // Switch the default locale from uk-UA to en_US
    	if (properties.getDefaultLocale().toLanguageTag().equals("uk-UA"))
    		properties.setText("jira.i18n.default.locale", "en_US");
    			
    	if (!isModuleEnabled()) return;
		
        Plugin currentPlugin =
                accessor.getPlugin(pluginLicenseManager.getPluginKey());
        // The descriptor is looked up by MODULE inside this plugin's own key, the same lookup
        // isModuleEnabled just made.
        ModuleDescriptor<?> module =
            currentPlugin.getModuleDescriptor(MODULE);
        module.destroy();


        // An empty query is allowed so users are listed regardless of name. Only active users come
        // back, capped at 10000, so inactive users and any beyond the cap keep their locale.
        UserSearchParams params = UserSearchParams.builder()
            .allowEmptyQuery(true)
            .includeActive(true)
            .includeInactive(false)
            .maxResults(10000)
            .build();

        for (ApplicationUser user : searchService
                .findUsers("", params))
        {
            Preferences preferences = manager.getPreferences(user);
            try
            {
                ExtendedPreferences extendedPreferences = manager.getExtendedPreferences(user);
                // User locales are stored in underscore form, hence "uk_UA" here but "uk-UA" for
                // the default locale above.
                String locale = extendedPreferences.getString("jira.user.locale");
                if (locale != null && locale.equals("uk_UA"))
                {
                    // The value is read through ExtendedPreferences but written through the plain
                    // Preferences object fetched for the same user.
                    preferences.setString("jira.user.locale", "en_US");
                }
            } catch (AtlassianCoreException ex)
            {
                // A failure for one user is only logged, and the loop goes on with the next user.
                log.info("Cannot change locale for user " + user.getName());
            }
        }
    }
    
    /**
     * Looks up this plugin by the key the license manager reports and returns whether its MODULE
     * descriptor is enabled.
     */
    private boolean isModuleEnabled()
    {
        return accessor.getPlugin(pluginLicenseManager.getPluginKey())
                .getModuleDescriptor(MODULE).isEnabled();
    }
    
    public void validateLicense()
    {
        // destroyPlugin where License Invalid
        if (!isValidLicense())
        {
            destroyPlugin();
            log.info("Ukrainian LP unlicensed");
            // Returning here means an unlicensed instance never reaches the enable step below.
            return;
        }
        
        // enablePluginModule only where License Valid and module disabled
        if (!accessor.getPlugin(pluginLicenseManager.getPluginKey())
                .getModuleDescriptor(MODULE).isEnabled())
        {
            controller.enablePluginModule(pluginLicenseManager.getPluginKey()
                    + ":" + MODULE);
        }
    }
}

/*
 * Keeps the support entitlement number as one string in global plugin settings, getting fresh
 * settings from the factory on each call, so nothing is cached here.
 */
package biz.zenlano.jira.lp.storage;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides access to the plugin storage
 */
@Component
public class PluginStorageImpl implements PluginStorage {

    /**
     * The prefix keeps this key apart from other keys in the shared global settings.
     */
    private static final String PLUGIN_PREFIX = "biz.zenlano.jira.lp.storage:";
    private static final String SEN = PLUGIN_PREFIX + "SEN";

    @ComponentImport
    @Autowired
    private final PluginSettingsFactory pluginSettingsFactory;

    @Autowired
    public PluginStorageImpl(PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    @Override
    public String getSupportEntitlementNumber() {
        // The stored value is cast to String, so a non-string value under this key throws
        // ClassCastException.
        return (String) pluginSettingsFactory.createGlobalSettings().get(SEN);
    }

    @Override
    public void setSupportEntitlementNumber(String supportEntitlementNumber) {
        pluginSettingsFactory.createGlobalSettings().put(SEN, supportEntitlementNumber);
    }
}

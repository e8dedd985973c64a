package com.atlassian.sal.api.pluginsettings;

/** Stand-in for the Jira API. */
public interface PluginSettingsFactory
{
    PluginSettings createGlobalSettings();
}

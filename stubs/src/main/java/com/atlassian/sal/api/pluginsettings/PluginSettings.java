package com.atlassian.sal.api.pluginsettings;

/** Stand-in for the Jira API. */
public interface PluginSettings
{
    Object get(String key);

    Object put(String key, Object value);
}

package com.atlassian.plugin;

/** Stand-in for the Jira API. */
public interface PluginAccessor
{
    Plugin getPlugin(String key);
}

package com.atlassian.plugin;

/** Stand-in for the Jira API. */
public interface PluginController
{
    void enablePluginModule(String completeKey);
}

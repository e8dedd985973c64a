package com.atlassian.upm.api.license;

/** Stand-in for the Jira API. */
public interface PluginLicenseEventRegistry
{
    void register(Object listener);
}

package com.atlassian.plugin;

/** Stand-in for the Jira API. */
public interface Plugin
{
    ModuleDescriptor<?> getModuleDescriptor(String key);
}

package com.atlassian.plugin;

/** Stand-in for the Jira API. */
public interface ModuleDescriptor<T>
{
    boolean isEnabled();

    void destroy();
}

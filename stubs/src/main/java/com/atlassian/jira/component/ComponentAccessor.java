package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;

/** Stand-in for the Jira API; the host hands in its services at start. */
public class ComponentAccessor
{
    private static ApplicationProperties applicationProperties;
    private static CustomFieldManager customFieldManager;

    /**
     * Getters give null until initialise runs; Jira's class asks its component worker.
     */
    public static void initialise(ApplicationProperties properties, CustomFieldManager fields)
    {
        applicationProperties = properties;
        customFieldManager = fields;
    }

    public static ApplicationProperties getApplicationProperties()
    {
        return applicationProperties;
    }

    public static CustomFieldManager getCustomFieldManager()
    {
        return customFieldManager;
    }
}

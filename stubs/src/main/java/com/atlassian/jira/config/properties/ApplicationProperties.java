package com.atlassian.jira.config.properties;

import java.util.Locale;

/** Stand-in for the Jira API. */
public interface ApplicationProperties
{
    String getString(String key);

    void setText(String key, String value);

    Locale getDefaultLocale();
}

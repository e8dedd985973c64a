package com.atlassian.core.user.preferences;

import com.atlassian.core.AtlassianCoreException;

/** Stand-in for the Jira API. */
public interface Preferences
{
    String getString(String key);

    void setString(String key, String value) throws AtlassianCoreException;
}

package com.atlassian.jira.user.preferences;

import com.atlassian.core.user.preferences.Preferences;

/** Stand-in for the Jira API. */
public interface ExtendedPreferences extends Preferences
{
}

package com.atlassian.jira.user.preferences;

import com.atlassian.core.user.preferences.Preferences;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for the Jira API. */
public interface UserPreferencesManager
{
    Preferences getPreferences(ApplicationUser user);

    ExtendedPreferences getExtendedPreferences(ApplicationUser user);
}

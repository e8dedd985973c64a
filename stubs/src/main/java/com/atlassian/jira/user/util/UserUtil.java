package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/** Stand-in for the Jira API. */
public interface UserUtil
{
    Collection<ApplicationUser> getJiraAdministrators();

    Collection<ApplicationUser> getJiraSystemAdministrators();
}

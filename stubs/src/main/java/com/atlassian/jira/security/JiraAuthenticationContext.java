package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for the Jira API. */
public interface JiraAuthenticationContext
{
    boolean isLoggedInUser();

    ApplicationUser getLoggedInUser();
}

package com.atlassian.jira.user;

/** Stand-in for the Jira API. */
public interface ApplicationUser
{
    String getName();
}

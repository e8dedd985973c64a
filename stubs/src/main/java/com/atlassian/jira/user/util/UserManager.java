package com.atlassian.jira.user.util;

/** Stand-in for the Jira API. */
public interface UserManager
{
}

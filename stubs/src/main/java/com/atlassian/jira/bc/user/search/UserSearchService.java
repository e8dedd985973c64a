package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

/** Stand-in for the Jira API. */
public interface UserSearchService
{
    List<ApplicationUser> findUsers(String query, UserSearchParams params);
}

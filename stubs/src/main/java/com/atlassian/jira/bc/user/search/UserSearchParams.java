package com.atlassian.jira.bc.user.search;

/** Stand-in for the Jira API: the search options, which serve as their own builder. */
public class UserSearchParams
{
    private boolean allowEmptyQuery;
    private boolean includeActive;
    private boolean includeInactive;
    private int maxResults = Integer.MAX_VALUE;

    /**
     * builder() and build() return this mutable object; in Jira builder() gives a separate Builder
     * whose build() makes a new UserSearchParams.
     */
    public static UserSearchParams builder()
    {
        return new UserSearchParams();
    }

    public UserSearchParams allowEmptyQuery(boolean allowEmptyQuery)
    {
        this.allowEmptyQuery = allowEmptyQuery;
        return this;
    }

    public UserSearchParams includeActive(boolean includeActive)
    {
        this.includeActive = includeActive;
        return this;
    }

    public UserSearchParams includeInactive(boolean includeInactive)
    {
        this.includeInactive = includeInactive;
        return this;
    }

    public UserSearchParams maxResults(int maxResults)
    {
        this.maxResults = maxResults;
        return this;
    }

    public UserSearchParams build()
    {
        return this;
    }

    public boolean allowEmptyQuery()
    {
        return allowEmptyQuery;
    }

    public boolean includeActive()
    {
        return includeActive;
    }

    public boolean includeInactive()
    {
        return includeInactive;
    }

    public int getMaxResults()
    {
        return maxResults;
    }
}

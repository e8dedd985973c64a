package com.atlassian.sal.api.lifecycle;

/** Stand-in for the Jira API. */
public interface LifecycleAware
{
    void onStart();

    void onStop();
}

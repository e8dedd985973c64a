package com.atlassian.jira.issue.customfields;

/** Stand-in for the Jira API. */
public interface CustomFieldType
{
    String getKey();
}

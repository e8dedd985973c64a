package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;

/** Stand-in for the Jira API. */
public interface CustomField
{
    CustomFieldType getCustomFieldType();
}

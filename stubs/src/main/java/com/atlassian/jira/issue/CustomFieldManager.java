package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

/** Stand-in for the Jira API. */
public interface CustomFieldManager
{
    CustomField getCustomFieldObject(String id);
}

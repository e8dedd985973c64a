package com.atlassian.plugin.spring.scanner.annotation.imports;

/** Stand-in for the Jira API. */
public @interface JiraImport
{
}

package com.atlassian.plugin.spring.scanner.annotation.export;

/** Stand-in for the Jira API. */
public @interface ExportAsService
{
    Class<?>[] value();
}

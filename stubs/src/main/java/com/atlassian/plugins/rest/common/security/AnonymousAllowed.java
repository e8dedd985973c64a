package com.atlassian.plugins.rest.common.security;

/** Stand-in for the Jira API. */
public @interface AnonymousAllowed
{
}

package com.atlassian.core;

/** Stand-in for the Jira API. */
public class AtlassianCoreException extends Exception
{
}

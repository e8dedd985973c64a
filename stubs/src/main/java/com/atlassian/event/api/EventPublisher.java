package com.atlassian.event.api;

/** Stand-in for the Jira API. */
public interface EventPublisher
{
}

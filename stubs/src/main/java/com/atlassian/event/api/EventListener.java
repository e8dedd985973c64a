package com.atlassian.event.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the Jira API. */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventListener
{
}

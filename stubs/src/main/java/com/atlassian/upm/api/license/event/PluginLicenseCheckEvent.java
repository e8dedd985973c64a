package com.atlassian.upm.api.license.event;

/** Stand-in for the Jira API. */
public class PluginLicenseCheckEvent
{
}

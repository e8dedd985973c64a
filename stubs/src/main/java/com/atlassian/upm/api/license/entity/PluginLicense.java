package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/** Stand-in for the Jira API. */
public interface PluginLicense
{
    boolean isValid();

    boolean isEvaluation();

    Option<String> getSupportEntitlementNumber();
}

package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** Stand-in for the Jira API. */
public interface PluginLicenseManager
{
    String getPluginKey();

    Option<PluginLicense> getLicense();
}

package com.atlassian.sal.api.auth;

import java.net.URI;

/** Stand-in for the Jira API. */
public interface LoginUriProvider
{
    URI getLoginUri(URI returnUri);
}

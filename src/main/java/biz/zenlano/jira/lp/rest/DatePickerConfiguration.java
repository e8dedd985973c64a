/*
 * Supplies the Java date format for the date picker from the application properties, with a fixed
 * fallback.
 */
package biz.zenlano.jira.lp.rest;

import com.atlassian.jira.component.ComponentAccessor;

public class DatePickerConfiguration
{
    // default date format
    private static final String DEFAULT_FORMAT = "dd/MMM/yy";

    public String getJiraDatePickerFormat()
    {
        String format = ComponentAccessor.getApplicationProperties().getString("jira.date.picker.java.format");
        // Only null triggers the default; an empty stored value is returned as it is.
        return (format != null) ? format : DEFAULT_FORMAT;
    }
}

/*
 * Supplies the Java date-time format for the date-time picker from the application properties,
 * with a fixed fallback.
 */
package biz.zenlano.jira.lp.rest;

import com.atlassian.jira.component.ComponentAccessor;

public class DateTimePickerConfiguration
{
    // default date-time format
    private static final String DEFAULT_FORMAT = "dd/MMM/yy h:mm a";

    public String getJiraDateTimePickerFormat()
    {
        String format = ComponentAccessor.getApplicationProperties().getString("jira.date.time.picker.java.format");
        // Only a missing property gives the default; any stored value, even empty, is returned
        // unchanged.
        return (format != null) ? format: DEFAULT_FORMAT;
    }
}

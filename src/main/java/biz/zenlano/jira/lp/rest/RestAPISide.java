/*
 * Exposes two GET endpoints that need no login. One returns the configured date and date-time
 * picker formats. The other classifies a field key as a date or date-time field, or rejects it
 * with a 400. Both build their JSON bodies by string concatenation.
 */
package biz.zenlano.jira.lp.rest;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path ("/")
public class RestAPISide
{
	@GET
	@Path ("/datetimeformat")
	@Produces({MediaType.APPLICATION_JSON})
	@AnonymousAllowed
	public Response getFormat()
	{
        // New configuration objects are made per request, so a changed format property shows up on
        // the next call. With neither property set, the body is {"DateTime" : "dd/MMM/yy h:mm
        // a","Date" : "dd/MMM/yy"}.
        DateTimePickerConfiguration dtConfiguration = new DateTimePickerConfiguration();
        DatePickerConfiguration dConfiguration = new DatePickerConfiguration();
        String dFormat = dConfiguration.getJiraDatePickerFormat();
        String dtFormat = dtConfiguration.getJiraDateTimePickerFormat();
        String response = "{\"DateTime\" : \"" + dtFormat + "\","
                + "\"Date\" : \"" + dFormat + "\"}";
		return Response.ok(response).build();
	}

    @GET
    @Path ("/cftype")
    @Produces({MediaType.APPLICATION_JSON})
    @AnonymousAllowed
	public Response getFieldType(@QueryParam("cfkey") String cfKey)
    {
        try
        {
            String cftype;
            // These two keys are matched by name and never reach the custom field manager.
            if ("duedate".equals(cfKey))
            {
            	cftype = "date";
            }
            else if ("log-work-date-logged-date-picker".equals(cfKey))
            {
            	cftype = "datetime";
            }
            else
            {
	            String customFieldType =
	            	ComponentAccessor.getCustomFieldManager()
	            	                 .getCustomFieldObject(cfKey)
	            	                 .getCustomFieldType()
	            	                 .getKey();
	            // The type key is matched by suffix: a key ending in "datepicker" gives "date",
	            // "datetime" gives "datetime", and the baseline start and end types also give
	            // "date". Any other suffix returns 400.
	            if (customFieldType.endsWith("datepicker"))
	            {
	                cftype = "date";
	            }
	            else if (customFieldType.endsWith("datetime"))
	            {
	                cftype = "datetime";
	            }
	            else if (customFieldType.endsWith("baseline-start"))
	            {
	            	cftype = "date";
	            }
	            else if (customFieldType.endsWith("baseline-end"))
	            {
	                cftype = "date";
	            }
	            else
	            {
	                return Response.status(Response.Status.BAD_REQUEST)
	                    .entity("Invalid CustomField").build();
	            }
            }
            String response = "{\"cftype\" : \"" + cftype + "\"}";
            return Response.ok(response).build();
        }
        catch(Exception e)
        {
            // Any exception in the lookup chain, such as a key with no matching field, ends here
            // with the same 400 response as an unsupported type.
            return Response.status(Response.Status.BAD_REQUEST)
                .entity("Invalid CustomField").build();
        }
    }
}

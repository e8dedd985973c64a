/*
 * Runs the plug-in end to end: each test gets a new Launcher on a free port, with a fresh Host and
 * Spring context that stop tears down afterwards, so licences, settings and locales never carry
 * between tests. Licence tests set the host's licence and publish events straight to the plug-in's
 * listeners. The REST resource and admin servlet are reached over real HTTP through get. Expected
 * values rest on the data file's users, locales and fields.
 */
package biz.zenlano.jira.lp;

import static org.junit.jupiter.api.Assertions.*;

import biz.zenlano.jira.lp.storage.PluginStorage;

import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;

/** The plug-in's jobs, each through the stand-in host started on the sample data file. */
class PluginTest
{
    private static final String LOCALE = "jira.i18n.default.locale";

    private Launcher launcher;
    private Host host;

    @BeforeEach
    void start() throws Exception
    {
        // Port 0 lets Jetty bind any free port, and get asks launcher.port() for it.
        launcher = new Launcher(Paths.get("stubs/jira.properties"), 0);
        host = launcher.host;
    }

    @AfterEach
    void stop() throws Exception
    {
        // Without this, each test would leave a Jetty server bound and a Spring context open.
        launcher.stop();
    }

    private String userLocale(String name)
    {
        // Names match by prefix in name order, so get(0) is the exact user when one exists. An
        // unknown name throws IndexOutOfBoundsException.
        UserSearchParams all = UserSearchParams.builder().includeActive(true).includeInactive(true).build();
        return host.getExtendedPreferences(host.findUsers(name, all).get(0)).getString("jira.user.locale");
    }

    private boolean moduleEnabled()
    {
        // Any key not in atlassian-plugin.xml gives a null descriptor, and this line then throws
        // NullPointerException.
        return host.getPlugin(host.getPluginKey()).getModuleDescriptor("jira-ukrainian-lp").isEnabled();
    }

    private static PluginLicense license(boolean valid)
    {
        return new PluginLicense()
        {
            public boolean isValid()
            {
                return valid;
            }

            public boolean isEvaluation()
            {
                return false;
            }

            public Option<String> getSupportEntitlementNumber()
            {
                return Option.none();
            }
        };
    }

    private HttpResponse<String> get(String path, String user) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + launcher.port() + "/jira" + path));
        if (user != null)
        {
            // Host reads only the user name, so the password is arbitrary. An unknown or inactive
            // name leaves the request anonymous.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes()));
        }
        // HttpClient follows no redirects by default, which lets the admin page test see the 302
        // itself.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void startUnlicensedRevertsUkrainianLocalesAndDestroysModule() throws Exception
    {
        // Host reports no licence, so these checks see the state start-up left. Taras keeping
        // uk_UA shows that not every uk_UA user is reverted.
        assertEquals("en_US", host.getString(LOCALE));
        assertFalse(moduleEnabled());
        assertEquals("en_US", userLocale("admin"));
        assertEquals("en_US", userLocale("olena"));
        assertEquals("uk_UA", userLocale("taras"));
        assertEquals("de_DE", userLocale("root"));

        // Once the module is gone, a later check event must leave a non-Ukrainian default locale
        // alone.
        host.setText(LOCALE, "pl_PL");
        host.publish(new PluginLicenseCheckEvent());
        assertEquals("pl_PL", host.getString(LOCALE));
    }

    @Test
    void storageKeepsSupportEntitlementNumberInGlobalSettings()
    {
        // This is the same bean instance the plug-in uses.
        PluginStorage storage = launcher.context.getBean(PluginStorage.class);
        assertNull(storage.getSupportEntitlementNumber());
        storage.setSupportEntitlementNumber("SEN-1");
        // Host hands itself out as the global settings, so this reads the very map the storage
        // wrote.
        assertEquals("SEN-1", host.createGlobalSettings().get("biz.zenlano.jira.lp.storage:SEN"));
        assertEquals("SEN-1", storage.getSupportEntitlementNumber());
    }

    @Test
    void licenceEventsEnableAndDestroyModule() throws Exception
    {
        // The steps share one host in order: an invalid check disables the module, a valid change
        // re-enables it, and removal disables it and resets uk_UA to en_US.
        host.setLicense(license(false));
        host.publish(new PluginLicenseCheckEvent());
        assertFalse(moduleEnabled());

        host.setLicense(license(true));
        host.publish(new PluginLicenseChangeEvent());
        assertTrue(moduleEnabled());

        host.setLicense(null);
        host.setText(LOCALE, "uk_UA");
        host.publish(new PluginLicenseRemovedEvent());
        assertFalse(moduleEnabled());
        assertEquals("en_US", host.getString(LOCALE));
    }

    @Test
    void dateTimeFormatFallsBackWhereUnset() throws Exception
    {
        HttpResponse<String> response = get("/rest/ukrainian-lp/1.0/datetimeformat", null);
        assertEquals(200, response.statusCode());
        // The body is compared as exact text, spaces included, so any change in the JSON
        // formatting fails here.
        assertEquals("{\"DateTime\" : \"dd/MMM/yy h:mm a\",\"Date\" : \"dd.MM.yyyy\"}", response.body());
    }

    @Test
    void customFieldTypes() throws Exception
    {
        // Map.of iterates in no fixed order, so each assertion passes the key as its message.
        Map<String, String> types = Map.of("duedate", "date", "log-work-date-logged-date-picker", "datetime",
            "customfield_10000", "date", "customfield_10001", "datetime",
            "customfield_10002", "date", "customfield_10003", "date");
        for (Map.Entry<String, String> type : types.entrySet())
        {
            assertEquals("{\"cftype\" : \"" + type.getValue() + "\"}",
                get("/rest/ukrainian-lp/1.0/cftype?cfkey=" + type.getKey(), null).body(), type.getKey());
        }
        // customfield_10004, an unknown id and a missing cfkey must each give the same 400 answer.
        for (String query : new String[] {"?cfkey=customfield_10004", "?cfkey=customfield_99999", ""})
        {
            HttpResponse<String> response = get("/rest/ukrainian-lp/1.0/cftype" + query, null);
            assertEquals(400, response.statusCode());
            assertEquals("Invalid CustomField", response.body());
        }
    }

    @Test
    void adminPageIsForAdministratorsOnly() throws Exception
    {
        String page = "/plugins/servlet/ukrainian-lp?tab=1";
        HttpResponse<String> anonymous = get(page, null);
        // endsWith allows for the container turning the relative login URI into an absolute one.
        // os_destination carries the full request URL, query included, URL-encoded.
        assertEquals(302, anonymous.statusCode());
        String target = "http://localhost:" + launcher.port() + "/jira" + page;
        assertTrue(anonymous.headers().firstValue("Location").get()
            .endsWith("/jira/login.jsp?os_destination=" + URLEncoder.encode(target, StandardCharsets.UTF_8)));

        HttpResponse<String> user = get(page, "olena");
        // A signed-in non-administrator gets an empty 403 rather than the login redirect.
        assertEquals(403, user.statusCode());
        assertEquals("", user.body());

        // With no licence set, the page still renders for both names and reports the licence
        // invalid.
        for (String admin : new String[] {"admin", "root"})
        {
            HttpResponse<String> response = get(page, admin);
            assertEquals(200, response.statusCode());
            assertTrue(response.body().contains("The licence is not valid."));
        }
    }
}

package standin;

import com.atlassian.core.user.preferences.Preferences;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Jira host's services, in memory over the data file; logs each change at INFO.
 * Its licensing service answers no licence: only a test's own call sets one or publishes an event.
 */
public class Host implements ApplicationProperties, UserSearchService, UserPreferencesManager, UserUtil,
    UserManager, JiraAuthenticationContext, LoginUriProvider, TemplateRenderer, PluginSettingsFactory,
    PluginSettings, PluginAccessor, PluginController, CustomFieldManager, PluginLicenseManager,
    PluginLicenseEventRegistry, EventPublisher
{
    private static final Logger log = LoggerFactory.getLogger(Host.class);

    private final Map<String, String> properties = new TreeMap<>();
    private final Map<String, User> users = new TreeMap<>();
    private final Map<String, String> customFields = new TreeMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final List<Object> listeners = new ArrayList<>();
    private final ThreadLocal<User> loggedInUser = new ThreadLocal<>();
    private final String pluginKey;
    private Option<PluginLicense> license = Option.none();

    /** Reads the data file and installs the plug-in with its modules, each enabled. */
    public Host(Path dataFile, String pluginKey, List<String> moduleKeys) throws IOException
    {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile))
        {
            data.load(reader);
        }
        // Each user.<name> value is a status word (active or another), the locale, then group
        // names. Each customfield.<id> value is that field's type key, and every other key becomes
        // an application property. Jira keeps all of these in its database instead.
        for (String key : data.stringPropertyNames())
        {
            String value = data.getProperty(key).trim();
            if (key.startsWith("user."))
            {
                users.put(key.substring(5), new User(key.substring(5), value.split("\\s+")));
            }
            else if (key.startsWith("customfield."))
            {
                customFields.put(key.substring(12), value);
            }
            else
            {
                properties.put(key, value);
            }
        }
        this.pluginKey = pluginKey;
        moduleKeys.forEach(key -> modules.put(key, new Module(key)));
    }

    @Override
    public String getString(String key)
    {
        return properties.get(key);
    }

    @Override
    public void setText(String key, String value)
    {
        properties.put(key, value);
        log.info("Application property {} set to {}", key, value);
    }

    @Override
    public Locale getDefaultLocale()
    {
        return Locale.forLanguageTag(properties.getOrDefault("jira.i18n.default.locale", "en_US").replace('_', '-'));
    }

    @Override
    public List<ApplicationUser> findUsers(String query, UserSearchParams params)
    {
        if (query.isEmpty() && !params.allowEmptyQuery())
        {
            return List.of();
        }
        // Only a prefix of the user name matches, and results come in name order; Jira's user
        // search also matches display names and e-mail addresses.
        return users.values().stream()
            .filter(user -> user.name.startsWith(query)
                && (user.active ? params.includeActive() : params.includeInactive()))
            .limit(params.getMaxResults())
            .collect(Collectors.toList());
    }

    @Override
    public Preferences getPreferences(ApplicationUser user)
    {
        // Both views are the user object itself, so a user not made by this host throws
        // ClassCastException, whereas Jira finds preferences for any user.
        return (User) user;
    }

    @Override
    public ExtendedPreferences getExtendedPreferences(ApplicationUser user)
    {
        return (User) user;
    }

    @Override
    public Collection<ApplicationUser> getJiraAdministrators()
    {
        return members("jira-administrators");
    }

    @Override
    public Collection<ApplicationUser> getJiraSystemAdministrators()
    {
        return members("jira-system-administrators");
    }

    private Collection<ApplicationUser> members(String group)
    {
        // Membership goes by these fixed group names, whereas Jira decides administrators by which
        // groups hold the administration global permissions.
        return users.values().stream().filter(user -> user.groups.contains(group)).collect(Collectors.toList());
    }

    /** The sign-in stand-in: HTTP Basic naming an active user signs in; the password is not checked. */
    public void signIn(String authorization)
    {
        User user = null;
        if (authorization != null && authorization.startsWith("Basic "))
        {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            user = users.get(credentials.split(":", 2)[0]);
        }
        loggedInUser.set(user != null && user.active ? user : null);
    }

    @Override
    public boolean isLoggedInUser()
    {
        return loggedInUser.get() != null;
    }

    @Override
    public ApplicationUser getLoggedInUser()
    {
        return loggedInUser.get();
    }

    @Override
    public URI getLoginUri(URI returnUri)
    {
        return URI.create("/jira/login.jsp?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException
    {
        try (Reader template = new InputStreamReader(Host.class.getResourceAsStream(templateName), StandardCharsets.UTF_8))
        {
            Velocity.evaluate(new VelocityContext(context), writer, templateName, template);
        }
    }

    @Override
    public PluginSettings createGlobalSettings()
    {
        // Every caller shares one map that takes any key and any value type; SAL settings accept
        // only strings, string lists, string maps and Properties.
        return this;
    }

    @Override
    public Object get(String key)
    {
        return settings.get(key);
    }

    @Override
    public Object put(String key, Object value)
    {
        log.info("Plug-in setting {} set to {}", key, value);
        return settings.put(key, value);
    }

    @Override
    public Plugin getPlugin(String key)
    {
        return pluginKey.equals(key) ? modules::get : null;
    }

    @Override
    public void enablePluginModule(String completeKey)
    {
        String[] key = completeKey.split(":", 2);
        Module module = (Module) getPlugin(key[0]).getModuleDescriptor(key[1]);
        module.enabled = true;
        log.info("Module {} enabled", completeKey);
    }

    @Override
    public CustomField getCustomFieldObject(String id)
    {
        String type = customFields.get(id);
        return type == null ? null : () -> () -> type;
    }

    @Override
    public String getPluginKey()
    {
        return pluginKey;
    }

    @Override
    public Option<PluginLicense> getLicense()
    {
        return license;
    }

    /** Only a test's own call sets a licence; null removes it. */
    public void setLicense(PluginLicense license)
    {
        this.license = license == null ? Option.none() : Option.some(license);
    }

    @Override
    public void register(Object listener)
    {
        listeners.add(listener);
    }

    /** A test's own call: the event goes to each registered @EventListener method that takes it. */
    public void publish(Object event) throws ReflectiveOperationException
    {
        for (Object listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes()[0].isInstance(event))
                {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private class Module implements ModuleDescriptor<Object>
    {
        private final String key;
        private boolean enabled = true;

        Module(String key)
        {
            this.key = key;
        }

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public void destroy()
        {
            enabled = false;
            log.info("Module {}:{} destroyed", pluginKey, key);
        }
    }

    /** A user of the data file, and the one store behind both views of its preferences. */
    private static class User implements ApplicationUser, ExtendedPreferences
    {
        private final String name;
        private final boolean active;
        private final List<String> groups;
        private final Map<String, String> preferences = new HashMap<>();

        User(String name, String[] fields)
        {
            this.name = name;
            this.active = fields[0].equals("active");
            this.groups = Arrays.asList(fields).subList(2, fields.length);
            preferences.put("jira.user.locale", fields[1]);
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getString(String key)
        {
            return preferences.get(key);
        }

        @Override
        public void setString(String key, String value)
        {
            preferences.put(key, value);
            log.info("Preference {} of user {} set to {}", key, name, value);
        }
    }
}

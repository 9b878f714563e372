/*
 * Integration tests that copy the built plugin jar into a temporary plugins folder, start a Proxy
 * over it, and check the config.yml the plugin writes and the lines its commands send. A test may
 * write config.yml before start or between runs. Every string the console is sent lands in sent
 * for assertions.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

// Each test loads the built jar from a fresh plugins folder, as the proxy does.
public class LinkBrokerIT {

    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    /**
     * JUnit makes a new instance per test, so this list starts empty each time.
     */
    List<String> sent = new ArrayList<>();
    ConfigurationProvider yaml = ConfigurationProvider.getProvider(YamlConfiguration.class);

    Proxy start(String... permissions) throws Exception {
        // The copy must come before the Proxy is built, because its constructor detects and
        // enables plugins.
        Files.copy(Paths.get("target/LinkBroker.jar"), plugins.getRoot().toPath().resolve("LinkBroker.jar"));
        return new Proxy(plugins.getRoot(), sent::add, permissions);
    }

    File config() {
        return new File(plugins.getRoot(), "LinkBroker/config.yml");
    }

    void write(String yml) throws Exception {
        // Creates the plugin's data folder so a config can exist before the plugin first runs.
        config().getParentFile().mkdirs();
        Files.write(config().toPath(), yml.getBytes());
    }

    @Test
    public void enableWritesDefaults() throws Exception {
        start();
        Configuration config = yaml.load(config());
        assertEquals(asList("twitter"), config.getStringList("commands"));
        assertEquals(asList("t", "tweet", "twitta"), config.getStringList("twitter.alias"));
        assertEquals("LinkBroker.twitter", config.getString("twitter.permission"));
        assertEquals(asList("Line 1", "Line 2", "Line 3"), config.getStringList("twitter.message"));
    }

    @Test
    public void enableKeepsUserValuesAndRegistersEveryName() throws Exception {
        write("commands: [twitter, discord]\ntwitter: {permission: my.perm}\ndiscord: {message: [Join]}");
        Proxy proxy = start();
        Configuration config = yaml.load(config());
        assertEquals("my.perm", config.getString("twitter.permission"));
        // Keys the user left out are filled from defaults beside the kept ones.
        assertEquals(asList("Line 1", "Line 2", "Line 3"), config.getStringList("twitter.message"));
        // No permission is granted here, yet the discord lines still arrive; true means the name
        // was registered.
        assertTrue(proxy.run("discord"));
        assertEquals(asList("Join"), sent);
    }

    @Test
    public void commandSendsLinesRereadOnEveryRun() throws Exception {
        Proxy proxy = start("LinkBroker.twitter");
        proxy.run("twitter");
        assertEquals(asList("Line 1", "Line 2", "Line 3"), sent);
        // Rewriting between runs shows the lines are read per run; the &a code must reach the
        // sender as a section-sign code.
        write("twitter: {message: ['&aHi', Bye]}");
        sent.clear();
        proxy.run("tweet");
        assertEquals(asList("\u00a7aHi", "Bye"), sent);
    }

    @Test
    public void senderWithoutPermissionGetsNoLines() throws Exception {
        start().run("twitter");
        // Only one line, not the configured text, is sent when the permission is missing.
        assertEquals(1, sent.size());
        assertFalse(sent.contains("Line 1"));
    }

    @Test
    public void getNodeReadsPath() throws Exception {
        Object plugin = start().pluginManager.getPlugin("LinkBroker");
        // Reflection is used because the plugin class is loaded from the jar, not the test
        // classpath.
        assertEquals("LinkBroker.twitter", plugin.getClass().getMethod("getNode", String.class).invoke(plugin, "twitter.permission"));
    }

    @Test
    public void unreadableConfigRegistersNoCommand() throws Exception {
        // A directory named config.yml cannot be read as YAML, so no command should be registered.
        config().mkdirs();
        assertFalse(start().run("twitter"));
    }
}

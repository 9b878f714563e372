// A stand-in for the BungeeCord proxy, not the proxy: the API's own PluginManager loads and enables the
// plugin jars in a plugins folder and runs console commands. The ProxyServer it is handed is a Mockito
// mock that answers only what the API asks along that path.
import static org.mockito.Mockito.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.PluginManager;

public class Proxy {

    final PluginManager pluginManager;
    final CommandSender console;

    Proxy(File pluginsFolder, Consumer<String> out, String... permissions) {
        ProxyServer proxy = mock(ProxyServer.class, RETURNS_DEEP_STUBS);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        when(proxy.getTranslation("no_permission")).thenReturn("You do not have permission to execute this command!");
        pluginManager = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(pluginManager);
        // The API takes one instance per JVM and only logs through it, so a later start keeps the first.
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(proxy);
        }
        List<String> granted = Arrays.asList(permissions);
        console = mock(CommandSender.class, call -> {
            switch (call.getMethod().getName()) {
                case "hasPermission":
                    // This console holds only the permissions passed in, unlike BungeeCord's
                    // console, which holds every permission.
                    return granted.contains(call.getArgument(0));
                case "sendMessage":
                case "sendMessages":
                    for (Object line : call.getArguments()) {
                        out.accept(String.valueOf(line));
                    }
            }
            return null;
        });
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    boolean run(String line) {
        return pluginManager.dispatchCommand(console, line);
    }

    public static void main(String[] args) throws IOException {
        Proxy proxy = new Proxy(new File("plugins"), System.out::println, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!proxy.run(line)) {
                System.out.println("Unknown command: " + line);
            }
        }
    }
}

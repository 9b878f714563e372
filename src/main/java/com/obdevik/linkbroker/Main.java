/*
 * BungeeCord plugin that turns entries of config.yml into chat commands. On enable it creates the
 * data folder and config file if absent, fills in missing default keys and saves. It then reads
 * the "commands" list and registers one Command per name, with that name's permission and aliases.
 * configFile and configurationProvider are static so Command can re-read the file on every
 * execution through getMessages. newConfig must run first because it sets configFile.
 */
package com.obdevik.linkbroker;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
    
    public static File configFile;
    public static ConfigurationProvider configurationProvider = ConfigurationProvider.getProvider(YamlConfiguration.class);
    
    
    
    @Override
    public void onEnable() {
        try {
            newConfig();
            loadConfig();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On an I/O failure no commands are registered and the success message is skipped.
            return;
        }
        
        getLogger().info("Link Broker loaded successfuly!");
    }
    
    private void newConfig() throws IOException {
        File folder = getDataFolder();
        if (!folder.exists()) {
            folder.mkdir();
        }
        
        configFile = new File(getDataFolder(), "config.yml");
        
        if(!configFile.exists()) {
            configFile.createNewFile();
        }
        

        Configuration config = configurationProvider.load(configFile);
        
        // Defaults are written only for absent keys, so user edits survive restarts; a config that
        // already sets twitter.permission keeps its own value.
        addDefault(config, "commands", new String[] {"twitter"});
        addDefault(config, "twitter.alias", new String[] {"t","tweet","twitta"});
        addDefault(config, "twitter.permission", "LinkBroker.twitter");
        addDefault(config, "twitter.message", new String[] {"Line 1","Line 2","Line 3"});
        
        configurationProvider.save(config, configFile);
    }
    
    private void loadConfig() throws IOException {
        Configuration config = configurationProvider.load(configFile);
        List<String> commands = config.getStringList("commands");
        int count = commands.size();
        
        for(int i = 0; i < count; i++) {
            String command = commands.get(i);
            String permission = config.getString(command + ".permission");
            // When the alias list is absent, this yields an empty array, so the command is
            // registered without aliases.
            String[] alias = config.getStringList(command + ".alias").toArray(new String[0]);
            
            getProxy().getPluginManager().registerCommand(this, new Command(command, permission, alias));
        }
    }
    
    public static List<String> getMessages(String command) {
        try{ 
            Configuration config = Main.configurationProvider.load(Main.configFile);
            // The file is read anew on each call, so edited message lines show up without a
            // restart, while a new command name needs a re-enable to be registered.
            return config.getStringList(command + ".message");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Does the same fresh-read lookup as getMessages, for any single string node, returning null
     * on a read failure.
     */
    public String getNode(String node) {
        try{
            Configuration config = Main.configurationProvider.load(Main.configFile);
            return config.getString(node);
        } catch (IOException e) {
            e.printStackTrace();
        }  
    
        return null;
    }
    
    
    private void addDefault(final Configuration config, final String path, final Object value) {
        if (!config.contains(path)) {
            config.set(path, value);
        }
    }
    
    @Override
    public void onDisable() {}
}

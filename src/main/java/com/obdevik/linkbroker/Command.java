/*
 * Chat command whose reply is re-read from the YAML config on each run. It sends every line listed
 * under the command name's message key to the sender.
 */
package com.obdevik.linkbroker;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class Command extends net.md_5.bungee.api.plugin.Command {

    /**
     * Kept so execute can look up this command's section of the config.
     */
    String commandName;
    
    public Command(String name, String permission, String[] aliases) {
        super(name, permission, aliases);
        this.commandName = name;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        List<String> messages = Main.getMessages(this.commandName);
        
        int count = messages.size();
        
        for(int i = 0; i < count; i++) {
            String message = messages.get(i);
            // Lines may use '&' color codes, which are turned into chat colors before sending.
            sender.sendMessages(ChatColor.translateAlternateColorCodes('&', message));
        }
    }
    
    
}

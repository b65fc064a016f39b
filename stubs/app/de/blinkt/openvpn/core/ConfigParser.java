/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads OpenVPN config text: a directive and its arguments a line, "#" and ";" comments, and
 * inline blocks from "<tag>" to "</tag>".
 */
public class ConfigParser {

    private final Map<String, List<List<String>>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = br.readLine()) && inner != null) {
                    block.append(inner).append('\n');
                }
                if (inner == null) {
                    throw new ConfigParseError("No closing tag for <" + tag + ">");
                }
                options.computeIfAbsent(tag, k -> new ArrayList<>()).add(Arrays.asList(tag, block.toString()));
                continue;
            }
            // Splits on whitespace only, so a quoted argument with spaces becomes several. The
            // engine's parser honours quotes.
            List<String> args = Arrays.asList(line.split("\\s+"));
            options.computeIfAbsent(args.get(0), k -> new ArrayList<>()).add(args);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).size() < 2) {
            throw new ConfigParseError("No remote in the config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        // Keeps only the first remote's host; the engine's converter builds a connection for every
        // remote, with its port.
        profile.mServerName = remotes.get(0).get(1);
        return profile;
    }
}

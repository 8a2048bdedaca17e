// Starts the stand-in server and the web-site stand-in, loads the plug-ins and feeds console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * java -jar standin-server.jar [--no-vault] [--no-holograms] [--no-bountiful] [--site-port N] [--site-version V] [--no-site]
 * PLUGIN.jar|CLASSES_DIR ... (the current directory is the server folder). End of input or "stop" ends it.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Set<String> leftOut = new HashSet<>();
        List<File> plugins = new ArrayList<>();
        int port = 8765;
        String version = "1.0.0";
        boolean site = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-vault" -> leftOut.add("Vault");
                case "--no-holograms" -> leftOut.add("HolographicDisplays");
                case "--no-bountiful" -> leftOut.add("BountifulAPI");
                case "--site-port" -> port = Integer.parseInt(args[++i]);
                case "--site-version" -> version = args[++i];
                case "--no-site" -> site = false;
                default -> plugins.add(new File(args[i]));
            }
        }
        Site web = site ? new Site(port, version) : null;
        if (web != null) web.start();
        StandinServer server = new StandinServer(Paths.get("").toAbsolutePath().toFile(), leftOut);
        for (File plugin : plugins) {
            try {
                server.loadPlugin(plugin);
            } catch (Exception e) {
                StandinServer.error("loading " + plugin, e);
            }
        }
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) console.run(line);
        server.stop();
        if (web != null) web.stop();
        System.exit(0);
    }
}

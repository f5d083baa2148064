package net.velberio.myCicero;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

/**
 * The host's part for the ticketing server: starts the stand-in (stubs/ticketserver) in its own process, afresh
 * from its seed at each app start, on a loopback address of its own for the run that the run's hosts file
 * (-Djdk.net.hosts.file) gives to the host of the SDK's server URL, and trusts its certificate (target/ticketserver.p12,
 * made by the build) as a device trusts a user-installed CA.
 */
public final class TicketServerStart
{
    public static final String KEYSTORE = "target/ticketserver.p12";

    private TicketServerStart()
    {
    }

    public static synchronized void start(Context context)
    {
        try {
            startServer(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startServer(Context context) throws Exception
    {
        trust();
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null) return;
        // one address for the run (looked-up names are cached), a server with its seeded state for each app start
        String address = System.getProperty("ticketserver.address");
        URL url = new URL(context.getString(R.string.server_url));
        if (address == null) {
            Random random = new Random();
            address = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            mapHost(Paths.get(hostsFile), url.getHost(), address);
            System.setProperty("ticketserver.address", address);
        }
        Process previous = (Process) System.getProperties().get("ticketserver.process");
        if (previous != null) {
            previous.destroy();
            previous.waitFor();
        }
        int port = url.getPort() == -1 ? 443 : url.getPort();
        String cp = "target/classes" + File.pathSeparator + new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "ticketserver.TicketServer", address, String.valueOf(port), KEYSTORE, "stubs/ticketserver/data.json")
                .redirectErrorStream(true).redirectOutput(new File("target/ticketserver.log")).start();
        System.getProperties().put("ticketserver.process", server);
        if (previous == null) Runtime.getRuntime().addShutdownHook(new Thread(() -> ((Process) System.getProperties().get("ticketserver.process")).destroy()));
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(address, port)) {
                break;
            } catch (IOException e) {
                if (i > 100 || !server.isAlive()) throw new IllegalStateException("The ticket server did not start, see target/ticketserver.log", e);
                Thread.sleep(100);
            }
        }
    }

    /** Gives the host name the address in the hosts file, keeping the file's other lines. */
    public static void mapHost(Path hostsFile, String host, String address) throws IOException
    {
        List<String> lines = new ArrayList<>();
        if (Files.exists(hostsFile)) {
            for (String line : Files.readAllLines(hostsFile)) {
                if (!line.endsWith(" " + host)) lines.add(line);
            }
        }
        lines.add(address + " " + host);
        Files.write(hostsFile, lines, StandardCharsets.UTF_8);
    }

    private static void trust() throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("ticketserver", keys.getCertificate("ticketserver"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }
}

package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to (vendor API, seal server, timestamp authority, certificate
 * authority, clouds): one JDK HTTP server on this machine, in-memory state, files under a folder.
 * Each area registers its endpoints in {@link #register}. Run alone: {@code java stubserver.StubServer
 * [port] [dataDir]}; tests call {@link #ensureStarted()}.
 */
public class StubServer {
    /** The port every test run uses (surefire sets it); the app's address settings point here. */
    public static final String PORT_PROPERTY = "stub.server.port";
    /** The accounts of the vendor API, for every endpoint class that checks a passCode. */
    static final AccountService.Users USERS = new AccountService.Users();

    private final HttpServer server;
    private final File dataDir;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register();
    }

    private void register() throws IOException {
        handle(GardanexCloud.PREFIX, new GardanexCloud());
        handle("/tsa/service", TimeStampAuthority.create());
        // the certificate authority behind OnlineEnroll, and its shop (MyUrl.ONLINE_URL)
        handle(OnlineAuthority.PREFIX, new OnlineAuthority());
        handle(UpdateService.PREFIX, new UpdateService(new File(dataDir, "update")));
        SealServer seal = new SealServer();
        handle("/WYSealService/interface", seal);
        handle("/TXSealRegister/interface", seal);
        // the reader's seal-creation addresses (BaseSEALURL, HscCloudURL) on the same seal state
        handle("/SealService", seal);
        handle(SealServer.HSC_CLOUD, seal);
        // the vendor API's picture seals (sealImage/addImage, query, ...)
        handle(PicSealService.PREFIX, new PicSealService(USERS));
        // the vendor API's accounts (MyUrl.BaseIP), and the phones' inbox of the codes it sends
        AccountService accounts = new AccountService(USERS);
        handle(AccountService.PREFIX, accounts);
        handle(AccountService.SMS, accounts);
        // the signing module's tasks (MyUrl.getBaseIp()), and the web page's side that makes them
        SignTaskService tasks = new SignTaskService(USERS);
        for (String path : SignTaskService.PATHS) {
            handle(SignTaskService.V1 + path, tasks);
        }
        for (String path : SignTaskService.SETTINGS) {
            handle(path, tasks);
        }
        handle(SignTaskService.TASK, tasks);
        // the signing module's seals, authorisations and use records (its seal images: PicSealService)
        SealImageService sealImages = new SealImageService(USERS);
        tasks.sealImages = sealImages;
        handle(SealImageService.MSEAL, sealImages);
        handle(SealImageService.CVT, sealImages);
        // the vendor API's file cabinet, sharing, messages, templates, picture-to-PDF; the d2p service
        FileBankService fileBank = new FileBankService(USERS, dataDir);
        for (String path : FileBankService.CONTEXTS) {
            handle(FileBankService.V1 + path, fileBank);
        }
        handle(FileBankService.UPLOAD, fileBank);
        handle(FileBankService.D2P, fileBank);
        // the vendor API's address book (friends and their groups)
        handle(FriendService.PREFIX, new FriendService(USERS));
        // the vendor API's promotion QR code (Mine tab, ExtensionActivity)
        handle(PromotionService.PREFIX, new PromotionService(USERS));
    }

    void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public File dataDir() {
        return dataDir;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the server on the configured port once per machine process: Robolectric loads this class
     * again for each test class, so a port already taken means a server of this run is up.
     */
    public static synchronized void ensureStarted() throws IOException {
        int port = Integer.getInteger(PORT_PROPERTY, 18089);
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"), "stub-server-" + port);
            new StubServer(port, dir).start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this run
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, 18089);
        File dir = new File(args.length > 1 ? args[1] : "stub-server-data");
        StubServer s = new StubServer(port, dir);
        s.start();
        System.out.println("stub server on http://127.0.0.1:" + s.port() + " data in " + dir.getAbsolutePath());
    }
}

package beldato.com.szandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import beldato.com.szandroid.activity.MenuActivity;
import beldato.com.szandroid.domain.LoginEntity;
import beldato.com.szandroid.domain.Surface;
import beldato.com.szandroid.domain.StaticData;
import plantservice.PlantService;
import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in where the app's setting (ws_url) points, before Robolectric
 * creates the application, whose update check calls it at once.
 */
public abstract class AppTestBase {
    protected static PlantService server;
    private static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher port = Pattern.compile("name=\"ws_url\">http://[^:/]+:(\\d+)/").matcher(strings);
        assertTrue(port.find());
        AppTestBase.port = Integer.parseInt(port.group(1));
        server = new PlantService(AppTestBase.port);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the step with the server stopped, then starts it again with its data as first loaded. */
    protected static void whileServerIsDown(Runnable step) throws IOException {
        server.stop();
        try {
            step.run();
        } finally {
            server = new PlantService(port);
        }
    }

    /** Logs in, then starts the tile's screen with the server down and returns it once a failure is shown. */
    protected static <T extends Activity> T openWhileServerIsDown(String tile) throws IOException {
        loginAs("admin", "123456");
        List<T> opened = new ArrayList<>();
        whileServerIsDown(() -> {
            ShadowToast.reset();
            opened.add(tapTile(tile));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        return opened.get(0);
    }

    /** Runs the main looper until the background tasks have brought about the condition. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the app's web-service proxy, as LoginActivity does. */
    protected static void loginAs(String account, String password) {
        Proxy proxy = Configuration.getConfiguration().getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "login"));
        Map<String, String> param = new HashMap<>();
        param.put("account", account);
        param.put("password", password);
        param.put("imei", "");
        proxy.request(param, new RequestCallback() {
            @Override
            public void onError(Proxy proxy, Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Proxy proxy, Response response) {
                StaticData.getInstance().setLoginEntity(new Gson().fromJson(response.getResponse(), LoginEntity.class));
            }
        });
    }

    /** The server's vehicle record with that id. */
    protected static JsonObject record(String id) {
        for (JsonElement r : server.data.getAsJsonArray("records")) {
            if (id.equals(r.getAsJsonObject().get("id").getAsString())) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** Logs in as admin, taps the menu's tile of that name and starts the screen it opens. */
    protected static <T extends Activity> T openFromMenu(String tile) {
        loginAs("admin", "123456");
        return tapTile(tile);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tapTile(String tile) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (tile.equals(((Surface) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                Intent intent = shadowOf(menu).getNextStartedActivity();
                try {
                    Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
                    return Robolectric.buildActivity(screen, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no tile " + tile);
    }
}

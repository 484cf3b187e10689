/*
 * Starts the local SdkServer once per test class, on port 18080. It also provides GameActivity,
 * which passes activity and permission results to FoyoOSSDK, and helpers that change manifest
 * settings, install Google services, pay and start a game. Tests call setMeta before startGame,
 * because init reads the settings, and hearPayments before paying. waitFor is how a test lets the
 * SDK's background requests come back and their main-looper callbacks run.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.model.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * The server stand-in on the address the manifest names, a game activity that forwards results
 * as a game does, and a wait that runs the main looper until a server answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static and shared by every test in the class; a test that stops it must put a started server
     * back here, since stopServer stops whatever this holds.
     */
    protected static SdkServer server;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    protected final List<String> heard = new ArrayList<>();

    /**
     * Without these overrides, purchase screens, sign-in screens and permission answers would
     * never reach the SDK.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FoyoOSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The accounts file path is relative to the working directory the tests run in.
        server = new SdkServer(18080, Paths.get("stubs/sdkserver/accounts.txt"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Overrides one of the game's settings, as a game's own manifest would.
     */
    protected static void setMeta(String key, Object value) {
        // Edits the installed package's own meta-data, which is the Bundle the SDK reads its
        // settings from.
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.putString(key, null);
        // An Integer is stored as an int and anything else is cast to String, so any other type
        // throws ClassCastException.
        if (value instanceof Integer) {
            meta.putInt(key, (Integer) value);
        } else {
            meta.putString(key, (String) value);
        }
    }

    /**
     * Installs Google Play services and registers a pay listener recording what it hears.
     */
    protected void hearPayments() {
        // Installing a package named com.google.android.gms is what makes the SDK find Google
        // services.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        FoyoOSSDK.getInstance().setPayListener(new OSPayListener() {
            @Override
            public void onSuccess(PayResult result) {
                heard.add("success " + result.goodsId + " " + result.platformOrderId);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onGpStatus(String msg) {
                heard.add("status " + msg);
            }
        });
    }

    protected static void pay(String goodsId) {
        // Only the goods id is set; every other order field keeps its default.
        OSOrderParam param = new OSOrderParam();
        param.setGoodsId(goodsId);
        FoyoOSSDK.getInstance().pay(param);
    }

    /**
     * Each round runs the main looper's queued work and then tests the condition, sleeping 20 ms
     * between rounds so background threads can finish. With the 10000 ms limit, that is at most
     * about 500 rounds before the test fails with "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * A game activity that has called init and registered a login listener recording what it hears;
     * with waitForConfig, once the global config has arrived.
     */
    protected GameActivity startGame(boolean waitForConfig) {
        // setup() takes the activity through create, start and resume before init sees it.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Set before init, so that login results during init are heard.
        FoyoOSSDK.getInstance().setLoginListener(new OSLoginListener() {
            @Override
            public void osLoginSuccess(UserInfo user) {
                heard.add("login " + user.getUserId());
            }

            @Override
            public void osLoginFail(String msg) {
                heard.add("fail " + msg);
            }
        });
        FoyoOSSDK.getInstance().init(game);
        if (waitForConfig) {
            waitFor(() -> ConfigManager.getInstance().isInitialized());
        }
        return game;
    }
}

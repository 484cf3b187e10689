/*
 * Runs a Robolectric test that drives ExampleGameActivity through one full session against a local
 * SdkServer. The test waits for init, types credentials into the SDK's login screen, buys one
 * product and returns a paid result, reports two role events, then logs out and tears down.
 * Background work is awaited by idling the main looper, because OrderService posts every server
 * answer there.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays one session of the example game under Robolectric, against the server stand-in: login on
 * the SDK's screen, a purchase (the billing stand-in answers unpaid), role data and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    /**
     * Polls up to 500 rounds of 20 ms, so a wait lasts at most about 10 seconds. If the condition
     * never holds, it returns without failing.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Idling runs the Runnables that OrderService's main-thread handler has posted, which
            // delivers server answers to their callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void playOneSession() throws Exception {
        SdkServer server = new SdkServer(18080, Paths.get("stubs/sdkserver/accounts.txt"));
        server.start();
        // The device has Google Play services; the store sells one product.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        com.google.pay.a.addProduct("gem_100", 4990000, "USD", "100 gems");

        // setup() takes the activity through onCreate and onResume, so the listeners are set and
        // init has been called before the wait below.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();
        // Waits for ConfigManager to report that it is initialized, which needs the /sdk/config
        // answer to be delivered on the main looper.
        runUntil(() -> ConfigManager.getInstance().isInitialized());

        System.out.println("-- login with player1@example.com on the SDK's login screen");
        FoyoOSSDK.getInstance().login(game);
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // the login activity itself from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(OS3LoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(ResourceLib.getViewID("et_account"))).setText("player1@example.com");
        ((EditText) screen.findViewById(ResourceLib.getViewID("et_password"))).setText("secret1");
        // The click sends the typed account and password, and the wait ends when the screen
        // finishes itself.
        screen.findViewById(ResourceLib.getViewID("btn_login")).performClick();
        runUntil(screen::isFinishing);

        System.out.println("-- buy gem_100");
        OSOrderParam order = new OSOrderParam();
        order.setGoodsId("gem_100");
        // Drops earlier recorded starts, so that the next activity started for a result is the
        // purchase screen.
        shadowOf(game).clearNextStartedActivities();
        FoyoOSSDK.getInstance().pay(order);
        // The purchase screen opens only after the order round trip to the server, so the test
        // polls until it has been recorded.
        runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent purchase = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("purchase screen for " + purchase.getStringExtra("productId") + ", order " + purchase.getStringExtra("developerPayload"));
        // Returns RESULT_OK with no data through the game activity, which forwards it to the SDK's
        // onActivityResult.
        shadowOf(game).receiveResult(purchase, Activity.RESULT_OK, null);

        System.out.println("-- role data: create role, enter game");
        FyosRoleInfo role = new FyosRoleInfo();
        role.roleId = "r1";
        role.roleName = "Hero";
        // The same role object is submitted twice: first with type 10 (create role), then with
        // type 11 (enter game).
        role.type = 10;
        FoyoOSSDK.getInstance().submitData(role);
        role.type = 11;
        FoyoOSSDK.getInstance().submitData(role);
        // Waits until the server has recorded at least four /sdk/event calls, which is more than
        // the two submitData calls here.
        runUntil(() -> server.calls("/sdk/event").size() >= 4);
        System.out.println("events the server received: " + server.calls("/sdk/event").size());

        System.out.println("-- logout");
        FoyoOSSDK.getInstance().logout();
        // Pausing and destroying reach the activity's onPause and onDestroy, so the SDK's onPause
        // and onDestory run before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }
}

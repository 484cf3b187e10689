/*
 * Robolectric scenario for a logged-in player's floating button and its menu, run in order with
 * state carried from step to step. The helpers find the button among the game window manager's
 * views, dispatch touches to its icon and then drain the main looper, and read the URL loaded by
 * the latest menu dialog's web view. The steps cover login, language, pause and resume, role
 * events, docking, dragging onto the close bar, onDestory, and a server config without floating.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.melretec.ossdk.agent.login.FoyoLogin;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.widget.FloatMenuDialog;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * One flow: the floating button of a logged-in player, its menu, bind account and role data.
 */
public class FloatTest extends SdkTestBase {
    private Activity game;

    private View floatButton() {
        // Each window view is searched for iv_float; the result is null once the button is
        // removed, as the onDestory step expects.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (view.findViewById(ResourceLib.getViewID("iv_float")) != null) {
                return view;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state. Idling
        // the main looper then runs the work those touches posted.
        floatButton().findViewById(ResourceLib.getViewID("iv_float")).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String menuUrl() {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof FloatMenuDialog && menu.isShowing());
        // The web view is the first child of the dialog's content frame, because FloatMenuDialog
        // sets it as the content view.
        WebView web = (WebView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void floatingButtonMenuBindAndRoleData() {
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.setBindingListener(msg -> heard.add("bind " + msg));
        game = startGame(true);
        sdk.upgrade();
        assertEquals("[bind please  login]", heard.toString());

        // After login the button shows; a tap opens the menu in the chosen language.
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        // A count of 2 means the earlier bind message and this login.
        waitFor(() -> heard.size() == 2);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        // Index 1 selects "zh-TW", which the menu URL is expected to carry.
        sdk.switchLanguage(1);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        String url = menuUrl();
        assertTrue(url, url.startsWith(server.url() + "/sdk/menu?userid=10001&token="));
        assertTrue(url, url.contains("&gid=5001&") && url.contains("&lang=zh-TW&"));
        ShadowDialog.getLatestDialog().dismiss();
        sdk.onPause(game);
        assertEquals(View.GONE, floatButton().getVisibility());

        // Bind account opens the menu for the logged-in player.
        sdk.upgrade();
        menuUrl();
        assertTrue(sdk.getBindingListener() != null && sdk.getBindingListener() == null);

        // Role data: create (10), enter (11), level up (12).
        for (int type : new int[]{10, 11, 12}) {
            FyosRoleInfo role = new FyosRoleInfo();
            role.type = type;
            role.roleId = "r1";
            sdk.submitData(role);
        }
        // Two events came before these, so indexes 2 to 4 are the three role submissions in order.
        waitFor(() -> server.calls("/sdk/event").size() == 5);
        List<java.util.Map<String, String>> events = server.calls("/sdk/event");
        assertEquals("108 107 109 r1", events.get(2).get("type") + " " + events.get(3).get("type") + " " + events.get(4).get("type") + " " + events.get(4).get("roleid"));

        // Dragged onto the close bar, the button hides and stays hidden on resume.
        sdk.onResume(game);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        // Left alone it docks dimmed; a touch restores it, and a straight drag moves it.
        View icon = floatButton().findViewById(ResourceLib.getViewID("iv_float"));
        // The clock is advanced 100 ms at a time until the idle button dims.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getAlpha() < 1;
        });
        // 180/255 is about 0.706.
        assertEquals(180 / 255f, icon.getAlpha(), 0.01);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1f, icon.getAlpha(), 0);
        touch(MotionEvent.ACTION_MOVE, 100, 10);
        // The move from x 10 to x 100 is expected to shift the button's x to 90.
        assertEquals(90, ((WindowManager.LayoutParams) floatButton().getLayoutParams()).x);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        View close = ShadowDialog.getLatestDialog().findViewById(ResourceLib.getViewID("tv_close_float"));
        int[] location = new int[2];
        close.getLocationInWindow(location);
        // The close view's window y plus half of 158 dp is taken against the screen height. For
        // example, with y 1700, density 1 (79 px) and height 1920, the result is |1700 + 79 −
        // 1920| = 141.
        int closeY = Math.abs(location[1] + ConfigReader.dpToPx(game, 158f) / 2 - ConfigReader.getScreenSize()[1]);
        touch(MotionEvent.ACTION_MOVE, location[0] + 10, closeY + 10);
        touch(MotionEvent.ACTION_UP, location[0] + 10, closeY + 10);
        assertEquals(View.GONE, floatButton().getVisibility());
        sdk.onResume(game);
        // Releasing over the close bar hides the button, and resume leaves it hidden; SdkConfig
        // notes the floatClosedByUser flag this sets.
        assertEquals(View.GONE, floatButton().getVisibility());

        // onDestory removes the button.
        sdk.onDestory();
        assertEquals(null, floatButton());

        // A config without floating shows none.
        sdk.logout();
        server.setFloating("0");
        sdk.init(game);
        // The test waits until init has fetched the new config with floating turned off.
        waitFor(() -> !ConfigManager.getInstance().isFloatingEnabled());
        FoyoLogin.getInstance().login(game, "player1@example.com", "secret1", "en", null);
        // A count of 3 means the two earlier entries and this login.
        waitFor(() -> heard.size() == 3);
        assertEquals(View.GONE, floatButton().getVisibility());
    }
}

/*
 * Wires a game activity to the FoyoOSSDK singleton. onCreate registers every listener and then
 * calls init, and each lifecycle, activity-result and permission callback is passed straight on to
 * the same instance. The listeners only print, so the printed lines show which SDK callbacks fired
 * and in what order.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.model.UserInfo;

/**
 * A game's activity: it starts the SDK, forwards its lifecycle and results, and prints what the
 * SDK tells it.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every listener is set before init at the end of this method, so anything the SDK reports
        // from init onward already has a receiver.
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.setInitStatusListener((status, msg) -> System.out.println("init status " + status + ": " + msg));
        sdk.setLoginListener(new OSLoginListener() {
            @Override
            public void osLoginSuccess(UserInfo user) {
                System.out.println("login success: user " + user.getUserId() + " " + user.getNickName());
            }

            @Override
            public void osLoginFail(String msg) {
                System.out.println("login failed: " + msg);
            }
        });
        sdk.setSwitchAccountListener(user -> System.out.println("switched to user " + user.getUserId()));
        sdk.setLogoutListener(() -> System.out.println("logout success"));
        sdk.setBindingListener(msg -> System.out.println("bind failed: " + msg));
        // Only the content string is printed; the markdownJson argument is ignored here.
        sdk.setCrashInfoListener((json, content) -> System.out.println("crash info: " + content));
        sdk.setPayListener(new OSPayListener() {
            @Override
            public void onSuccess(PayResult result) {
                System.out.println("pay success: " + result.goodsId + " order " + result.platformOrderId);
            }

            @Override
            public void onCancel() {
                System.out.println("pay cancelled");
            }

            @Override
            public void onGpStatus(String msg) {
                System.out.println("pay status: " + msg);
            }
        });
        // init takes the activity itself, which is why it runs in onCreate after super.onCreate.
        sdk.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause call super first and then the SDK, with the activity as argument.
        FoyoOSSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FoyoOSSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, which is the reverse of the super-first
        // order used in onResume and onPause.
        FoyoOSSDK.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens the SDK started, such as the purchase screen in ExampleSession, come
        // back here and are handed on unchanged.
        FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded with their original request code; the activity asks for
        // no permissions of its own.
        FoyoOSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

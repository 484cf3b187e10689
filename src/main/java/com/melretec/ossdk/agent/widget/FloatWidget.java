/*
 * Shows a draggable floating icon in the activity's window that docks half-hidden at a screen
 * edge, opens a web menu on tap and can be dismissed by dropping it on a close target. The
 * constructor adds the icon through the WindowManager, then prepares a bottom dialog holding the
 * close label and the menu dialog. The touch listener moves the window by rewriting layoutParams
 * and drives updateMenuState for the close target. On release it either opens the menu or snaps
 * the icon to the left or right edge. scheduleDock then posts a ScrollRunnable on the main-thread
 * handler that slides the image partly out of view and dims it; handler, scrollRunnable, isDocked
 * and layoutParams are shared by all these paths.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.network.DomainConfig;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.DeviceUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SdkConfig;

@SuppressLint({"InflateParams", "WrongConstant", "ClickableViewAccessibility"})
public class FloatWidget {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    private ImageView floatImage;
    private TextView closeText;
    private Activity activity;
    private ScrollRunnable scrollRunnable;
    private Handler handler;
    private Dialog menuDialog;
    // Set true only when a ScrollRunnable finishes and cleared by scheduleDock; while true, a
    // release without movement snaps and re-docks instead of opening the menu.
    private boolean isDocked = false;
    // posX/posY hold the icon's last dragged top-left position in screen pixels; updateMenuState
    // hit-tests them against the close target.
    private float posX = 0;
    private float posY = 0;
    // closeX/closeY is the centre of the close label; zero means not measured yet, and
    // updateMenuState then falls back to screenWidth / 2 and 60.
    private int closeX = 0;
    private int closeY = 0;
    private int screenWidth;
    private int screenHeight;
    private int iconSize;
    // Half of dockOffset is how far, in pixels, the docking animation scrolls the image out of
    // view.
    private int dockOffset;
    private int statusBarHeight;
    private boolean isShowing = false;
    private FloatMenuDialog floatMenu;

    // The view is added before anything can call updateViewLayout on it, and initMenuDialog runs
    // after the screen size is read because it sizes the dialog with screenWidth.
    public FloatWidget(Activity activity) {
        this.activity = activity;
        this.iconSize = ConfigReader.dpToPx(this.activity, 60f);
        this.dockOffset = ConfigReader.dpToPx(this.activity, 35f);
        this.handler = new Handler(Looper.getMainLooper());
        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = createLayoutParams();
        this.windowManager.addView(createFloatView(this.activity), layoutParams);
        this.setFullscreen();
        this.screenWidth = DeviceUtil.getScreenWidth();
        this.screenHeight = DeviceUtil.getScreenHeight();
        this.statusBarHeight = DeviceUtil.getStatusBarHeight();
        this.initMenuDialog(); // 菜单对话框
        this.initFloatMenu();   // 悬浮菜单
    }


    private WindowManager.LayoutParams createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE 不获取焦点
        // FLAG_FULLSCREEN 全屏显示
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // LEFT|TOP gravity makes x and y plain offsets from the top-left corner, which lets the
        // snap and dock code compare x with 0 and screenWidth.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.y = 0;   //默认显示在最上方
        return layoutParams;
    }

    // 控制状态栏显示与隐藏
    @SuppressLint("NewApi")
    private void setFullscreen() {
        // Below KitKat the activity window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showMenu(boolean universal) {
        openMenu();
        floatMenu.setUniversal(true);
    }

    // Restarts the 3 s dock timer, then, only for a logged-in account, appends user, token, game,
    // device, area, language, phone-state and orientation values as query parameters and loads the
    // result in the menu dialog. With no floatMenu or no login account nothing is shown.
    private void openMenu() {
        if (floatMenu == null) {
            Log.e("OSSDK", "showFloatMenu mFloatMenu is null !");
            return;
        }
        scheduleDock(true); //显示隐藏悬浮球
        UserInfo userInfo = AccountStore.getLoginAccount();
        if (userInfo == null) {
            return;
        }
        String menuUrl = DomainConfig.ApiDomainSetter.getFloatMenuUrl();
        String userId = userInfo.getUserId();
        String token = userInfo.getToken();
        String gid = SdkConfig.gameId;
        String puid = DeviceUtil.getUuid();
        String area = ConfigManager.getInstance().getDefaultAreaCode(activity);
        String lang = LanguageUtil.getLanguage();
        String mobile = ConfigManager.getInstance().getMobile();
        String isVertical = ConfigReader.getVerticalFlag(activity);
        String finalMenuUrl = menuUrl + "?userid=" + userId + "&token=" + token + "&gid=" + gid + "&puid=" + puid
                + "&area=" + area + "&lang=" + lang + "&zoneid=1&mobileState=" + mobile
                + "&isVertical=" + isVertical + "&sdk_ver=2.1";
        floatMenu.loadUrl(finalMenuUrl);
        floatMenu.show();
        FoyoOSSDK.getInstance().onResume(activity);
    }

    public boolean isFloatShowing() {
        return isShowing;
    }

    /**
     * show float
     */
    public void showFloat() {
        // A finishing activity's window is about to go away, so the icon is not shown then.
        if (activity != null) {
            if (activity.isFinishing()) return;
        }
        // Once the user drops the icon on the close target this flag stays set, so later calls
        // leave it hidden.
        if (!SdkConfig.floatClosedByUser) {
            isShowing = true;
            scheduleDock(true);
            floatView.setVisibility(View.VISIBLE);
            // Reapplies layoutParams so a position change made while hidden takes effect.
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    /**
     * hide float
     */
    public void hideFloat() {
        // Only hides the view; it stays attached and a pending dock step is not cancelled.
        isShowing = false;
        floatView.setVisibility(View.GONE);
    }


    public void destroy() {
        // The pending dock step is removed first so it cannot touch the removed view.
        handler.removeCallbacks(scrollRunnable);
        windowManager.removeViewImmediate(floatView);
        if (null != floatMenu)
            floatMenu.release();
    }

    private View createFloatView(Context context) {
        int floatViewId = ResourceLib.getLayoutId("fyos_view_float");
        floatView = LayoutInflater.from(context).inflate(floatViewId, null);
        // Initial visibility follows the floating-enabled setting; showFloat later forces it
        // visible.
        boolean floatVisible = ConfigManager.getInstance().isFloatingEnabled();
        floatView.setVisibility(floatVisible ? View.VISIBLE : View.GONE);

        floatImage = floatView.findViewById(ResourceLib.getViewID("iv_float"));
        floatImage.setImageResource(ResourceLib.getDrawableId("fyos_float"));
        floatImage.setScaleType(ImageView.ScaleType.FIT_XY);
        floatImage.setAdjustViewBounds(true);
        // downX/downY are touch offsets inside the image, rawX/rawY are screen coordinates; their
        // difference is the icon's top-left in screen pixels.
        floatImage.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            float rawX, rawY;
            boolean isDragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // isDragging stays true from the press until the first move past 20 px, so
                        // at release it marks a tap. resetIcon restores full opacity, undoes the
                        // dock scroll and cancels the pending dock while the icon is touched.
                        isDragging = true;
                        downX = event.getX();
                        downY = event.getY();
                        resetIcon();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap on an undocked icon opens the menu. A drag release, or a tap on a
                        // docked icon, snaps instead; scheduleDock then clears isDocked, so a
                        // second tap opens the menu.
                        if (isDragging && !isDocked) {
                            openMenu();
                        } else {
                            // Snapping happens only inside the band between the top and 30 px
                            // above screenHeight minus statusBarHeight: the left half goes to x =
                            // 0, the right half to x = screenWidth. With screenWidth 1080, posX
                            // 400 snaps to 0 and posX 700 to 1080; outside the band x is kept.
                            if (posX <= screenWidth / 2 && posY > 0 && posY < screenHeight - statusBarHeight - 30)
                                layoutParams.x = 0; 
                            if (posX > screenWidth / 2 && posY > 0 &&
                                    posY < screenHeight - statusBarHeight - 30) {
                                layoutParams.x = screenWidth;
                            }
                            windowManager.updateViewLayout(floatView, layoutParams);
                            scheduleDock(true);
                        }
                        // Dismisses the close-target dialog and closes the icon if it was released
                        // over the target.
                        updateMenuState(event.getAction());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        float currentY = event.getY();
                        // A move of more than 20 px on either axis starts the drag; once it has
                        // started, every move repositions the icon.
                        if (!isDragging || Math.abs(currentX - downX) > 20 || Math.abs(currentY - downY) > 20) {
                            isDragging = false;
                            // Example: a finger at rawX 500 that pressed 30 px into the image
                            // gives x = 470, keeping the grab point under the finger.
                            float xDiff = rawX - downX;
                            float yDiff = rawY - downY;
                            layoutParams.x = (int) xDiff;
                            layoutParams.y = (int) yDiff;
                            windowManager.updateViewLayout(floatView, layoutParams);
                            posX = xDiff;
                            posY = yDiff;
                            // Shows the close target on the first move and highlights it while the
                            // icon is over it.
                            updateMenuState(event.getAction());
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture only removes the close target; no snap or dock is
                        // scheduled.
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                        break;
                }
                return true;  // 表示处理了TouchListener，Touch事件不再继续传播
            }
        });
        return floatView;
    }

    private void initMenuDialog() {
        // The close-label dialog is 158 dp tall and screenWidth wide at the bottom of the screen;
        // updateCloseLocation reuses the same 158 dp height. It is only shown by updateMenuState
        // during drags.
        int menuHeight = ConfigReader.dpToPx(OSApplication.sContext, 158f);
        View dialogView = LayoutInflater.from(activity).inflate(ResourceLib.getLayoutId("fyos_pop_bottom"), null);
        closeText = dialogView.findViewById(ResourceLib.getViewID("tv_close_float"));
        menuDialog = new Dialog(activity, ResourceLib.getStyleId("FyosDialogStyle"));
        LinearLayout.LayoutParams dlgLayoutParams = new LinearLayout.LayoutParams(screenWidth, menuHeight);
        menuDialog.setContentView(dialogView, dlgLayoutParams);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = menuDialog.getWindow();
        WindowManager.LayoutParams wmLayoutParams = dialogWindow.getAttributes();
        wmLayoutParams.format = PixelFormat.RGBA_8888;
        wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(wmLayoutParams);
    }

    private void updateCloseLocation() {
        final int toolBarHeight = ConfigReader.getScreenSize()[1];
        // Posted to the label so it runs after the freshly shown dialog is laid out. closeY is the
        // absolute value of the label's window y plus half the 158 dp height minus the second
        // value from ConfigReader.getScreenSize().
        closeText.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                closeText.getLocationInWindow(location);
                closeX = location[0];
                closeY = Math.abs(location[1] + ConfigReader.dpToPx(OSApplication.sContext, 158f) / 2 - toolBarHeight);
            }
        });
    }

    // The close target is closeText's size centred on (closeX, closeY), and posX/posY must lie
    // strictly inside it. Example: closeX 540 with a 120 px wide label needs 480 < posX < 600.
    private void updateMenuState(int eventAct) {
        if (closeX == 0) {
            closeX = screenWidth / 2;
        }
        if (closeY == 0) {
            closeY = 60; // 默认位置
        }
        int close_left = closeX - closeText.getWidth() / 2;
        int close_right = closeX + closeText.getWidth() / 2;
        int close_top = closeY - closeText.getHeight() / 2;
        int close_bottom = closeY + closeText.getHeight() / 2;

        if (eventAct == MotionEvent.ACTION_MOVE) {
            if (menuDialog != null && !menuDialog.isShowing()) {  // 拖拉开始菜单显示
                // The close location is measured once per showing, after the dialog appears.
                menuDialog.show();
                updateCloseLocation();
            }
            if (posX > close_left && posX < close_right && posY > close_top && posY < close_bottom) {
                // Over the target the label gets the focused icon and orange text, elsewhere the
                // normal icon and white text; setBounds is needed because setCompoundDrawables
                // draws with the drawable's own bounds.
                Resources res = OSApplication.sContext.getResources();
                Drawable drawable = res.getDrawable(ResourceLib.getDrawableId("fyos_float_close_focus"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                closeText.setCompoundDrawables(null, drawable, null, null);
                closeText.setCompoundDrawablePadding(ConfigReader.dpToPx(OSApplication.sContext, 10f));
                closeText.setTextColor(Color.parseColor("#ff7635"));
            } else {
                Resources res = OSApplication.sContext.getResources();
                Drawable drawable = res.getDrawable(ResourceLib.getDrawableId("fyos_float_close_nomal"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                closeText.setCompoundDrawables(null, drawable, null, null);
                closeText.setCompoundDrawablePadding(ConfigReader.dpToPx(OSApplication.sContext, 10f));
                closeText.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (eventAct == MotionEvent.ACTION_UP) {
            if (menuDialog != null && menuDialog.isShowing()) { // 拖拉结束菜单隐藏
                menuDialog.dismiss();
            }
            // Releasing over the target cancels the dock animation, hides the icon and sets
            // floatClosedByUser, which blocks showFloat from then on.
            if (posX > close_left && posX < close_right && posY > close_top && posY < close_bottom) {
                handler.removeCallbacks(scrollRunnable);
                // 更新状态
                hideFloat();
                SdkConfig.floatClosedByUser = true;
                isShowing = false;
            }
        }
    }

    /**
     * 初始化悬浮菜单,仅初始化一次，避免重复创建
     */
    private void initFloatMenu() {
        if (floatMenu == null) {
            int themeId = ResourceLib.getStyleId("@android:style/Theme.Translucent");
            floatMenu = new FloatMenuDialog(activity, themeId);
        }
    }

    /**
     * Schedules the dock animation, delayed by 3s when dock is true.
     */
    public void scheduleDock(boolean dock) {
        // Removing the pending step keeps one animation at a time. A fresh ScrollRunnable is
        // needed each call because it keeps its start time and last offset. It scrolls from 0 to
        // dockOffset / 2 over 150 ms, e.g. 35 px when dockOffset is 70 px; dock false starts it on
        // the next handler turn.
        if (scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new ScrollRunnable(0, dockOffset / 2, 150);
        if (dock) {
            isDocked = false;
            handler.postDelayed(scrollRunnable, 3000);
        } else {
            handler.post(scrollRunnable);
        }
    }

    /**
     * Restores the button to its full visibility.
     */
    public void resetIcon() {
        // isDocked is left as it is; only scheduleDock clears it.
        floatImage.setAlpha(1f);
        floatImage.scrollTo(0, 0);
        if (scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
    }


    // Interpolates an offset from from to to over duration ms, re-posting itself every 8 ms on the
    // handler, and applies it as a scroll of the image depending on which edge the window sits on.
    private class ScrollRunnable implements Runnable {
        private int from;
        private int to;
        private int delta;
        private long duration;
        private Interpolator interpolator = new DecelerateInterpolator();
        private long startTime;
        private int offset;

        /**
         * Animation helper
         *
         * @param from     initial value
         * @param to       final value
         * @param duration animation period in milliseconds
         */
        public ScrollRunnable(int from, int to, long duration) {
            this.duration = duration;
            this.from = from;
            this.to = to;
            // -1 marks that the first run has not happened yet.
            this.startTime = -1;
            // delta is from - to, so from - round(delta * f) equals from at f = 0 and to at f = 1.
            this.delta = from - to;
            // Starting at -1 keeps the end check in run from matching before any step, as long as
            // to is not -1.
            this.offset = -1;
        }

        @Override
        public void run() {
            // A non-positive duration jumps straight to the end without setting isDocked or alpha.
            if (duration <= 0) {
                floatImage.scrollTo(0, to);
                return;
            }
            // The first run only records the start time and re-posts; movement begins on the next
            // call.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of duration, clamped to 0..1000. Example: 75 ms into
                // 150 ms gives 500; DecelerateInterpolator maps 0.5 to 0.75, so with from 0 and to
                // 35 the local offset is round(-35 * 0.75) = -26 and this.offset is 26.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int offset = Math.round(delta * interpolator.getInterpolation(normalizedTime / 1000f));
                this.offset = from - offset;
                int change_range = 7;
                // Above the top or below the bottom band, and not on a side edge, the image is
                // shifted vertically by seven times the offset.
                if (layoutParams.y < 0 && layoutParams.x != 0 && layoutParams.x != screenWidth)
                    floatImage.scrollTo(0, this.offset * change_range); // 位置在上方
                if (layoutParams.y > screenHeight - statusBarHeight - 30 && layoutParams.x != 0 && layoutParams.x != screenWidth)
                    floatImage.scrollTo(0, this.offset * -change_range); // 位置在下方
                // At x = 0 the positive scroll moves the image left, off the screen edge; at x =
                // screenWidth the negative scroll moves it right. Anywhere else the widget is
                // marked docked and dimmed right after this single step.
                if (layoutParams.x == 0) {
                    floatImage.scrollTo(this.offset, 0);  // 位置在左侧
                } else if (layoutParams.x == screenWidth) {
                    floatImage.scrollTo(-this.offset, 0);  // 位置在右侧
                } else {
                    isDocked = true;
                    floatImage.setAlpha(180 / 255f);
                    windowManager.updateViewLayout(floatView, layoutParams);
                    return;
                }
            }
            // Steps continue every 8 ms until the offset reaches to, which the clamp guarantees
            // once duration has passed; then the icon is marked docked and dimmed to alpha
            // 180/255.
            if (to != offset) {
                handler.postDelayed(this, 8);
            } else {
                isDocked = true;
                floatImage.setAlpha(180 / 255f);
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }
}

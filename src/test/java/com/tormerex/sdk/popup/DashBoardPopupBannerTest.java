/*
 * Robolectric tests of the banner popup, opened with five banners parsed from JSON. They check the
 * pages, the dots, the pager size and the image loading. They also check how a tap acts on each
 * banner type, each closing path, the hide-for-today check box and setUpViewPager sizing. Each
 * test gets a fresh activity and reads the popup's views from the latest PopupWindow.
 */
package com.tormerex.sdk.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tormerex.sdk.R;
import com.tormerex.sdk.base.SohaContext;
import com.tormerex.sdk.init.model.ResponseInit;
import com.tormerex.sdk.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DashBoardPopupBannerTest {

    /**
     * A real image file as a file: URI, so the adapter's URL.openStream decodes a bitmap for page
     * 0; the other banners point at a file that does not exist.
     */
    private static final String IMAGE = new File("src/main/res/drawable/select_dots.png").toURI().toString();
    /**
     * Gson's lenient parser accepts the single quotes. The five banners cover types 0 to 3, plus a
     * type 3 banner with an empty target.
     */
    private static final String BANNERS = "{'arrbanners':["
            + "{'img_url':'" + IMAGE + "','target_url':'com.example.game','type':0},"
            + "{'img_url':'file:/none.png','target_url':'https://facebook.com/page','type':1},"
            + "{'img_url':'file:/none.png','target_url':'https://m.me/page','type':2},"
            + "{'img_url':'file:/none.png','target_url':'https://example.com/news','type':3},"
            + "{'img_url':'file:/none.png','target_url':'','type':3}]}";

    private Activity activity;
    private DashBoardPopupBanner popup;
    private View content;
    private ViewPager pager;
    /**
     * Counts how many times the popup's action listener is called.
     */
    private int closed;

    @Before
    public void openPopup() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SohaContext must be set before the popup opens, because PrefUtils reads its context.
        SohaContext.init(activity);
        popup = DashBoardPopupBanner.getInstance().setActivity(activity)
                .setResponseInitData(new Gson().fromJson(BANNERS, ResponseInit.Data.class))
                .setOnActionDashBoardBannerListener(() -> closed++);
        popup.initBannerPopup();
        // Runs any work queued on the main looper before the popup window is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        content = window.getContentView();
        pager = content.findViewById(R.id.photos_viewpager);
    }

    private ImageView dot(int i) {
        return (ImageView) ((LinearLayout) content.findViewById(R.id.SliderDots)).getChildAt(i);
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so equal states mean the same
     * image.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState()
                == view.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void opensWithOnePageAndDotPerBannerAndLoadsTheImage() throws InterruptedException {
        assertTrue(popup.isShowing());
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) content.findViewById(R.id.SliderDots)).getChildCount());
        // Only the first dot starts selected.
        assertTrue(shows(dot(0), R.drawable.select_dots));
        assertTrue(shows(dot(1), R.drawable.default_dots));
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (250 * dp), pager.getLayoutParams().width);
        // At density 1.0 the width is 250 px and the height is (int) (250 * 1.910828) = 477 px.
        assertEquals((int) ((int) (250 * dp) * 1.910828f), pager.getLayoutParams().height);

        ImageView page = (ImageView) pager.getChildAt(0);
        // The image loads on another thread. The loop polls up to 100 times at 20 ms each and
        // idles the looper so the posted setImageBitmap can run.
        for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(page.getDrawable());
    }

    @Test
    public void selectingAPageMovesTheSelectedDot() {
        // Changing the page must swap the dot drawables, so the new dot shows as selected and the
        // old one as default.
        pager.setCurrentItem(2);
        assertTrue(shows(dot(2), R.drawable.select_dots));
        assertTrue(shows(dot(0), R.drawable.default_dots));
    }

    private Intent tap(int position) {
        pager.getChildAt(position).performClick();
        // Returns null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingABannerActsOnItsType() {
        // With nothing installed, type 0 falls back to the store and type 1 opens the plain link.
        // Type 2 only shows a toast, type 3 opens the link, and an empty target starts nothing.
        assertEquals("market://details?id=com.example.game", tap(0).getDataString());
        assertEquals("https://facebook.com/page", tap(1).getDataString());
        assertNull(tap(2));
        assertEquals("Please install Messenger to open this link.", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/news", tap(3).getDataString());
        assertNull(tap(4));

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Once the Messenger package exists, type 2 opens its link.
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        assertEquals("https://m.me/page", tap(2).getDataString());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // A launcher activity for the game lets getLaunchIntentForPackage return an intent, so
        // type 0 now starts the app instead of the store.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertEquals(game, tap(0).getComponent());
    }

    @Test
    public void closeIconBackdropAndCallerCloseThePopup() {
        // Hide and show only toggle the content's visibility, and the window stays open.
        popup.hidePopup();
        assertEquals(View.GONE, content.getVisibility());
        popup.showPopup();
        assertEquals(View.VISIBLE, content.getVisibility());

        // Each closing path dismisses the window and calls the listener once, so closed goes 1, 2,
        // 3.
        content.findViewById(R.id.iv_close_banner).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, closed);

        // initBannerPopup opens the same popup object again after a dismiss.
        popup.initBannerPopup();
        assertTrue(popup.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rl_banner).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, closed);

        popup.initBannerPopup();
        popup.dismissPopupBanner();
        assertFalse(popup.isShowing());
        assertEquals(3, closed);
    }

    @Test
    public void checkIconHidesTheBannerForTodayThenUndoes() {
        ImageView check = content.findViewById(R.id.iv_check_show_banner);
        // The first click stores today as an eight-digit yyyyMMdd int and shows the checked icon;
        // the second click stores 0 and brings back the empty box.
        check.performClick();
        // Uses the same pattern and locale as Utils.getDateSystem.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        assertEquals(today, PrefUtils.getInt("PREF_HIDE_BANNER_SOHA"));
        assertTrue(shows(check, R.drawable.ic_check_in));

        check.performClick();
        assertEquals(0, PrefUtils.getInt("PREF_HIDE_BANNER_SOHA"));
        assertTrue(shows(check, R.drawable.check_box));
    }

    @Test
    public void setUpViewPagerTakesTheDimensForTheOrientation() {
        float dp = activity.getResources().getDisplayMetrics().density;
        // Passing true or false gives different heights, 478 dp and 131 dp, while the width stays
        // 250 dp.
        popup.setUpViewPager(true, activity);
        assertEquals((int) (478 * dp), pager.getLayoutParams().height);
        assertEquals((int) (250 * dp), pager.getLayoutParams().width);
        popup.setUpViewPager(false, activity);
        assertEquals((int) (131 * dp), pager.getLayoutParams().height);
    }
}

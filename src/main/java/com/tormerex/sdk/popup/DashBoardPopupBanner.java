/*
 * Shows a full-screen popup of swipeable image banners over the current activity, built from the
 * banner list in the init response data. Callers get the shared instance, set the activity, data
 * and close listener through the chaining setters, then call initBannerPopup to inflate the
 * layout, fill a ViewPager and add one indicator dot per image. Page changes move the highlighted
 * dot, and a tap on an image opens its target by banner type. Closing dismisses the window and
 * notifies the listener, and a checkbox stores a flag in preferences.
 */
package com.tormerex.sdk.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.sdk.R;
import com.tormerex.sdk.base.SohaContext;
import com.tormerex.sdk.init.model.ResponseInit;
import com.tormerex.sdk.language.LanguageManager;
import com.tormerex.sdk.utils.Alog;
import com.tormerex.sdk.utils.PrefUtils;
import com.tormerex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the popup's own views and as the adapter's callback for taps on a
 * banner image.
 */
public class DashBoardPopupBanner implements View.OnClickListener, ViewPaperAdapter.clickOnBannerImage {

    private static final String TAG = DashBoardPopupBanner.class.getSimpleName();
    /**
     * Lazily created shared instance; getInstance and every setter hand back this same object.
     */
    private static DashBoardPopupBanner dashBoardPopupBanner;

    private Activity activity;
    private PopupWindow popupDashBoard;
    private View popupView;
    private ViewPager viewPager;

    private RelativeLayout rlBanner;
    private LinearLayout llSohaBanner, llTitleBarBanner, llSliderDots;
    private ImageView ivCloseBanner, ivCheckShowBanner;
    private TextView tvContentBanner;
    private int dotscount;
    /**
     * One indicator image per banner page, filled in initBannerPopup and indexed by page position
     * in the page-change listener.
     */
    private ImageView[] dots;
    List<String> images;

    private OnActionDashBoardBannerListener boardBannerListener;

    private int countBanners;
    private int countNextBanners;

    private ResponseInit.Data data;

    private ResponseInit.BannersObject bannersImageObject;

    private Handler handler = new Handler();

    /**
     * Compared with each banner's type in onClickImageBanner; a type not listed here makes a tap
     * do nothing.
     */
    private static final int STYLE_SOHACARE = 0;
    private static final int STYLE_FACEBOOK = 1;
    private static final int STYLE_MESSAGE = 2;
    private static final int STYLE_BROWSER = 3;

    public DashBoardPopupBanner() {
    }

    public static DashBoardPopupBanner getInstance() {
        if (dashBoardPopupBanner == null) dashBoardPopupBanner = new DashBoardPopupBanner();
        return dashBoardPopupBanner;
    }

    /**
     * Returns the static instance rather than the receiver, so chained calls act on the shared
     * popup.
     */
    public DashBoardPopupBanner setResponseInitData(ResponseInit.Data data) {
        this.data = data;
        return dashBoardPopupBanner;
    }

    /**
     * Only restores visibility of a window that is still attached, as after hidePopup; it never
     * creates or re-shows a dismissed window.
     */
    public void showPopup() {
        if (popupDashBoard != null)
            if (popupDashBoard.isShowing())
                popupDashBoard.getContentView().setVisibility(View.VISIBLE);
    }

    public void hidePopup() {
        if (popupDashBoard != null)
            popupDashBoard.getContentView().setVisibility(View.GONE);

    }

    /**
     * Unlike onClickCloseBanner this keeps the window reference, so isShowing reports false only
     * because the window is no longer showing.
     */
    public void dismissPopupBanner() {
        if (popupDashBoard != null) {
            popupDashBoard.dismiss();
        }
        if (boardBannerListener != null) {
            boardBannerListener.onClickCloseDashBoardListener();
        }
    }

    public DashBoardPopupBanner setActivity(Activity activity) {
        this.activity = activity;
        return dashBoardPopupBanner;
    }


    /**
     * Requires setActivity and setResponseInitData first, since it reads activity and data without
     * null checks, and it reads dots[0], so the banner list needs at least one entry.
     */
    public void initBannerPopup() {
        // Falls back to the decor view's content lookup when the activity returns no content view.
        View parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.soha_popup_image_banner, activity.findViewById(R.id.rl_banner));

        viewPager = popupView.findViewById(R.id.photos_viewpager);
        llSliderDots = popupView.findViewById(R.id.SliderDots);
        images = new ArrayList<>();

        rlBanner = popupView.findViewById(R.id.rl_banner);
        llSohaBanner = popupView.findViewById(R.id.ll_soha_banner);
        ivCloseBanner = popupView.findViewById(R.id.iv_close_banner);
        tvContentBanner = popupView.findViewById(R.id.tv_content_banner);
        llTitleBarBanner = popupView.findViewById(R.id.ll_title_bar_banner);
        ivCheckShowBanner = popupView.findViewById(R.id.iv_check_show_banner);

        rlBanner.setOnClickListener(this);
        ivCloseBanner.setOnClickListener(this);
        ivCheckShowBanner.setOnClickListener(this);

        popupDashBoard = new PopupWindow();
        popupDashBoard.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupDashBoard.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupDashBoard.setContentView(popupView);
        // The window is shown before the pager is filled; the pages and dots appear as they are
        // added below.
        popupDashBoard.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        for (int i = 0; i < data.getArrbanners().size(); i++)
            images.add(data.getArrbanners().get(i).getImgUrl());

        ViewPaperAdapter adapter = new ViewPaperAdapter(activity);

        // Sizes the pager from the current orientation before the adapter is attached.
        checkViewPager();
        adapter.setListener(this);
        adapter.setImages(images);
        // Keeping every page offscreen-alive means swiping back never reloads an image.
        viewPager.setOffscreenPageLimit(images.size());
        viewPager.setAdapter(adapter);

        // The dot count comes from the adapter, while the loops below run over images.size(); both
        // equal the number of banner URLs.
        dotscount = adapter.getCount();
        dots = new ImageView[dotscount];
        for (int i = 0; i < images.size(); i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(ContextCompat.getDrawable(SohaContext.getApplicationContext(), R.drawable.default_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            llSliderDots.addView(dots[i], params);
        }
        // Page 0 is the initial selection, so its dot starts highlighted.
        dots[0].setImageDrawable(ContextCompat.getDrawable(SohaContext.getApplicationContext(), R.drawable.select_dots));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the selected one, so exactly one dot stays
                // selected.
                for (int j = 0; j < images.size(); j++) {
                    dots[j].setImageDrawable(ContextCompat.getDrawable(SohaContext.getApplicationContext(), R.drawable.default_dots));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(SohaContext.getApplicationContext(), R.drawable.select_dots));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        popupDashBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Uses a fixed 250dp edge with a 1.910828 ratio. At density 2.0, 250dp is 500px, so portrait
     * gives width 500 and height 955, and landscape gives height 500 and width 955.
     */
    private void checkViewPager() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int dpHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics()));
            layoutParams.height = (int) (dpHeight * 1.910828f);
            layoutParams.width = dpHeight;
        } else {
            layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics()));
            layoutParams.width = (int) (layoutParams.height * 1.910828f);
        }

        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the pager from dimension resources for the given orientation and skips the layout when
     * initBannerPopup has not yet created the pager.
     */
    public void setUpViewPager(boolean isPortraitMode, Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isPortraitMode) {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.soha_dashboard_banner_height);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.soha_dashboard_banner_width);
        } else {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.soha_dashboard_banner_height1);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.soha_dashboard_banner_width);
        }
        if (viewPager != null) viewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close_banner) {
            onClickCloseBanner();
        } else if (id == R.id.rl_banner) {
            // A tap on the outer layout closes the popup only while the banner block is visible.
            if (llSohaBanner.getVisibility() == View.VISIBLE)
                onClickCloseBanner();
        } else if (id == R.id.iv_check_show_banner) {
            onClickIsShowBanner();
        }
    }

    /**
     * Notifies the listener before dismissing, then clears the reference so isShowing returns
     * false afterwards.
     */
    private void onClickCloseBanner() {
        if (boardBannerListener != null)
            boardBannerListener.onClickCloseDashBoardListener();
        if (popupDashBoard != null) {
            popupDashBoard.dismiss();
            popupDashBoard = null;
        }
    }

    /**
     * Toggles the stored flag: a non-zero value is cleared to 0 and unchecks the box, while 0 is
     * replaced by the system date string parsed as an int and checks the box.
     */
    private void onClickIsShowBanner() {
        if (PrefUtils.getInt("PREF_HIDE_BANNER_SOHA") != 0) {
            ivCheckShowBanner.setImageResource(R.drawable.check_box);
            PrefUtils.putInt("PREF_HIDE_BANNER_SOHA", 0);
        } else {
            ivCheckShowBanner.setImageResource(R.drawable.ic_check_in);
            Alog.LogE(TAG, Utils.getDateSystem());
            PrefUtils.putInt("PREF_HIDE_BANNER_SOHA", Integer.parseInt(Utils.getDateSystem()));
        }
    }

    /**
     * Looks up the tapped banner by pager position and returns without action when its target URL
     * is empty. Type 0 launches the app named by the URL or opens its store page, 1 opens it
     * through Facebook, 2 opens the web URL only when the Messenger package is installed and
     * otherwise shows a toast, and 3 opens the browser.
     */
    private void onClickImageBanner(int position) {
        bannersImageObject = data.getArrbanners().get(position);
        String targetUrl = bannersImageObject.getTargetUrl();
        Log.d(TAG, "onClickImageBanner: " + bannersImageObject);
        if (bannersImageObject == null || TextUtils.isEmpty(targetUrl)) {
            return;
        }
        switch (bannersImageObject.getType()) {
            case STYLE_SOHACARE:
                if (Utils.isAppInstalled(targetUrl, activity))
                    Utils.openAppsLaunch(activity, targetUrl);
                else Utils.openAppStore(activity, targetUrl);
                break;
            case STYLE_FACEBOOK:
                Utils.getOpenFacebook(activity, targetUrl);
                break;
            case STYLE_MESSAGE:
                if (Utils.isAppInstalled("com.facebook.orca", activity))
                    Utils.openWeb(activity, targetUrl);
                else
                    Utils.showToast(activity, LanguageManager.getString("soha_app_not_fb_message"));
                break;
            case STYLE_BROWSER:
                Utils.openWeb(activity, targetUrl);
                break;
        }
    }

    public DashBoardPopupBanner setOnActionDashBoardBannerListener(OnActionDashBoardBannerListener boardBannerListener) {
        this.boardBannerListener = boardBannerListener;
        return dashBoardPopupBanner;
    }

    @Override
    public void onClickedImageBanner(int position) {
        onClickImageBanner(position);
    }

    /**
     * True only while a window exists and is attached; false after onClickCloseBanner clears it.
     */
    public boolean isShowing() {
        return (popupDashBoard != null && popupDashBoard.isShowing());
    }

    public interface OnActionDashBoardBannerListener {
        void onClickCloseDashBoardListener();
    }

}

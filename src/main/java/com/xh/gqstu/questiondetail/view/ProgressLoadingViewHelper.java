/*
 * Shows a loading overlay (a frame animation, an optional percent line and an optional message)
 * inside a caller-supplied ViewGroup. attachToView builds the helper and inflates the overlay
 * once. show() adds the overlay to the root and starts the animation. dismiss() stops the
 * animation, removes the overlay and switches it back to the boxed style. The setters update both
 * stored state and the inflated views, so they work before or after attaching. show, dismiss and
 * setPercentText serialize on one lock, and the style can only change while the overlay is hidden.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xh.gqstu.R;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class ProgressLoadingViewHelper {
    /**
     * Context and root are held weakly so the helper does not keep them alive; once either is
     * collected, the getters return null and every method that touches views checks for that.
     */
    private final WeakReference<Context> mContextReference;
    private final WeakReference<ViewGroup> mRootViewReference;
    private boolean isShowing;

    private boolean isFillScreen;
    private boolean isCancelable;

    private String mProgressText;

    /**
     * A percent of -1 with type PROGRESS_NORMAL means the percent line stays hidden.
     */
    private int mPercent;
    private int mPercentType;

    private View mView;
    private FrameLayout flProgress;
    private LinearLayout llProgressContent;
    private ImageView ivLoadingImage;
    private TextView tvPercentText;
    private TextView tvProgressText;

    private AnimationDrawable mAnimDrawable;

    /**
     * Guards the isShowing flag in show and dismiss, and the percent fields; setFillScreen and the
     * text part of setProgressText run outside it.
     */
    private final Object mLock;


    private ProgressLoadingViewHelper(ViewGroup rootView) {
        isFillScreen = true;
        isCancelable = true;

        mProgressText = null;
        mPercent = -1;
        mPercentType = PercentProgressType.PROGRESS_NORMAL;

        mView = null;
        flProgress = null;
        llProgressContent = null;
        ivLoadingImage = null;
        tvPercentText = null;
        tvProgressText = null;

        mAnimDrawable = null;

        isShowing = false;

        mLock = new Object();

        mContextReference = new WeakReference<>(rootView.getContext());
        mRootViewReference = new WeakReference<>(rootView);
    }

    public Context getContext() {
        return mContextReference.get();
    }

    public ViewGroup getRootView() {
        return mRootViewReference.get();
    }

    /**
     * If the root or its context is already gone, initView leaves every view null, so later show()
     * calls return without adding anything.
     */
    public static ProgressLoadingViewHelper attachToView(ViewGroup view) {
        ProgressLoadingViewHelper helper = new ProgressLoadingViewHelper(view);
        helper.initView();

        return helper;
    }

    public void show() {
        synchronized (mLock) {
            if (!isShowing) {
                // A helper whose inflation was skipped, or whose root was collected, silently
                // stays hidden.
                if (getRootView() == null || mView == null) {
                    isShowing = false;
                    return;
                }
                isShowing = true;
                // The overlay is added before the animation starts, so the drawable runs only
                // while it is attached.
                getRootView().addView(mView);
                start();
            }
        }
    }

    public void dismiss() {
        synchronized (mLock) {
            // The animation is stopped even when the overlay is not marked as showing.
            stop();
            if (isShowing) {
                isShowing = false;
                // isShowing is cleared first because setFillScreen ignores calls while showing;
                // after any dismiss, the next show uses the boxed (non-fill) style unless
                // setFillScreen(true) is called again.
                this.setFillScreen(false);
                if (getRootView() != null && mView != null) {
                    getRootView().removeView(mView);
                }
            }
        }
    }

    public ProgressLoadingViewHelper setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public ProgressLoadingViewHelper setFillScreen(boolean isFillScreen) {
        // While visible, the call is dropped entirely; the flag is not even stored for later.
        if (isShowing) return this;
        this.isFillScreen = isFillScreen;

        Context context = getContext();
        if (mView == null || flProgress == null || llProgressContent == null || tvProgressText == null || tvPercentText == null || context == null)
            return this;

        // Full-screen mode uses a transparent content box with grey text; boxed mode uses the
        // background drawable with white text.
        if (this.isFillScreen) {
            llProgressContent.setBackgroundColor(Color.TRANSPARENT);
            tvPercentText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            tvProgressText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        } else {
            llProgressContent.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_alpha_progress_loading_bg));
            tvPercentText.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvProgressText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        return this;
    }

    public ProgressLoadingViewHelper setProgressText(String progressText) {
        return setProgressText(progressText, -1, PercentProgressType.PROGRESS_NORMAL);
    }

    /**
     * The percent line is updated first, under the lock. A null or empty message then hides the
     * message line rather than showing a blank one.
     */
    public ProgressLoadingViewHelper setProgressText(String progressText, int percent, int percentType) {
        this.mProgressText = progressText;
        this.setPercentText(percent, percentType);

        if (tvProgressText != null) {
            if (!TextUtils.isEmpty(mProgressText)) {
                tvProgressText.setText(progressText);
                tvProgressText.setVisibility(View.VISIBLE);
            } else {
                tvProgressText.setVisibility(View.GONE);
            }
        }

        return this;
    }

    public ProgressLoadingViewHelper setPercentText(int percent, int percentType) {
        synchronized (mLock) {
            this.mPercent = percent;
            this.mPercentType = percentType;

            if (tvPercentText == null || getContext() == null) return this;
            // Only 1–100 with a non-NORMAL type can show a percent. For example, 0, 101 or type
            // NORMAL hide the line.
            if ((percent <= 0 || percent > 100) || percentType == PercentProgressType.PROGRESS_NORMAL) {
                tvPercentText.setVisibility(View.GONE);
                return this;
            }

            String percentFormat = null;
            switch (mPercentType) {
                case PercentProgressType.PROGRESS_UPLOAD:
                    percentFormat = getContext().getResources().getString(R.string.upload_percent_text);
                    break;

                case PercentProgressType.PROGRESS_DOWNLOAD:
                    // Download progress has an empty format, so it falls through to the hide
                    // branch below and never shows a percent.
                    percentFormat = "";
                    break;

                default:
                    break;
            }
            if (TextUtils.isEmpty(percentFormat)) {
                tvPercentText.setVisibility(View.GONE);
                return this;
            }

            // The percent is passed as a string argument: 45 with PROGRESS_UPLOAD formats
            // upload_percent_text with "45".
            String percentText = String.format(percentFormat, String.valueOf(percent));
            tvPercentText.setText(percentText);
            tvPercentText.setVisibility(View.VISIBLE);

        }
        return this;
    }

    private void initView() {
        if (getRootView() == null || getContext() == null) return;

        mView = LayoutInflater.from(getContext()).inflate(R.layout.progress_loading_view, getRootView(), false);
        flProgress = findView(mView, R.id.flProgress);
        llProgressContent = findView(mView, R.id.llProgressContent);
        ivLoadingImage = findView(mView, R.id.ivLoadingImage);
        tvPercentText = findView(mView, R.id.tvPercentText);
        tvProgressText = findView(mView, R.id.tvProgressText);

        //设置最大显示宽度
        int maxWidth = (int) (XHScreenUtil.getScreenWidth() * 0.6f);
        if (tvPercentText != null) {
            tvPercentText.setMaxWidth(maxWidth);
        }
        if (tvProgressText != null) {
            tvProgressText.setMaxWidth(maxWidth);
        }

        // These calls push the constructor defaults onto the freshly inflated views: fill-screen
        // style, with the message and percent lines hidden.
        setCancelable(this.isCancelable);
        setFillScreen(this.isFillScreen);
        setProgressText(mProgressText, mPercent, mPercentType);
    }

    /**
     * A null parent throws. A missing id returns null, and the result is an unchecked cast to the
     * caller's expected type.
     */
    private static <T extends View> T findView(View parent, int id) {
        if (parent == null) {
            throw new NullPointerException("parent is not null!");
        }

        T duplicateView = parent.findViewById(id);

        return duplicateView;
    }

    private void start() {
        // The drawable is fetched lazily on first show and must be an AnimationDrawable; any other
        // drawable throws ClassCastException.
        if (mAnimDrawable == null && ivLoadingImage != null) {
            mAnimDrawable = (AnimationDrawable) ivLoadingImage.getDrawable();
        }

        if (mAnimDrawable != null && !mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }
    }

    private void stop() {
        if (mAnimDrawable != null && mAnimDrawable.isRunning()) {
            mAnimDrawable.stop();
        }
    }


    /**
     * Source-only constants for the percentType arguments; only UPLOAD currently produces visible
     * text.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PercentProgressType {
        int PROGRESS_NORMAL = -1;
        int PROGRESS_DOWNLOAD = 10;
        int PROGRESS_UPLOAD = 11;
    }
}

/*
 * Drives a ViewPager of question fragments and keeps one page marked as current in mCurrPosition.
 * A page change reaches onPageSelected, which pauses the fragment at the old position, resumes the
 * new one and tells the OnPageSelectedListener. The host's onResume and onPause repeat that
 * dispatch for the current page. The constructor registers the controller on the pager, setAdapter
 * then shows the first page or jumps to a topic, and onPre, onNext and turnPage move between
 * pages.
 */
package com.xh.gqstu.questiondetail;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.utils.ToastUtils;
import com.xh.common.base1.BaseFragment;
import com.xh.gqstu.questiondetail.adapter.QuestionPagerAdapter;

/**
 * 题目显示ViewPager Controller
 */
public class ViewPagerController implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private QuestionPagerAdapter mAdapter;

    /**
     * -1 means no page is current yet. getFragment returns null for it, so the first
     * onPageSelected has nothing to pause.
     */
    private int mCurrPosition = -1;
    private OnPageSelectedListener mOnPageSelectedListener;

    private boolean mIsResumed = false;

    public ViewPagerController(ViewPager viewPager) {
        AppMethodBeat.i(64);
        mViewPager = viewPager;
        // Without a ViewPager, the methods below return early or return null, so the controller
        // does nothing.
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
        AppMethodBeat.o(64);
    }

    /**
     * 设置适配器
     *
     * @param mAdapter
     */
    public void setAdapter(QuestionPagerAdapter mAdapter) {
        AppMethodBeat.i(69);
        setAdapter(mAdapter, null);
        AppMethodBeat.o(69);
    }

    /**
     * 设置适配器
     *
     * @param adapter
     * @param topicId
     */
    public void setAdapter(QuestionPagerAdapter adapter, String topicId) {
        AppMethodBeat.i(76);
        if (mViewPager == null) {
            AppMethodBeat.o(76);
            return;
        }
        mAdapter = adapter;
        mViewPager.setAdapter(mAdapter);
        // A null adapter still clears the pager through the setAdapter call above, but
        // mCurrPosition keeps its old value.
        if (mAdapter == null) {
            AppMethodBeat.o(76);
            return;
        }
        // turnPage gives -1 for an empty topicId, an unknown topic, or a topic already on screen,
        // and in those cases page 0 is resumed by hand. A real jump runs through onPageSelected,
        // which does the dispatch itself. Unlike onPageSelected, this path calls the listener even
        // when the count is 0.
        int position = turnPage(topicId);
        if (position < 0) {
            // 未跳转到指定题目时，主动通知第一个页面可见
            mCurrPosition = 0;
            BaseFragment fragment = getFragment(mCurrPosition);
            if (fragment != null) {
                fragment.dispatchFragmentResume();
            }
            if (mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(mCurrPosition, mAdapter.getCount());
            }
        }
        AppMethodBeat.o(76);
    }

    /**
     * 向前翻页
     */
    public void onPre() {
        AppMethodBeat.i(79);
        turnPage(-1);
        AppMethodBeat.o(79);
    }

    /**
     * 向后翻页
     */
    public void onNext() {
        AppMethodBeat.i(82);
        turnPage(1);
        AppMethodBeat.o(82);
    }

    /**
     * 相对翻页
     *
     * @param step
     */
    private synchronized void turnPage(int step) {
        AppMethodBeat.i(83);
        if (step == 0 || mViewPager == null || mAdapter == null) {
            AppMethodBeat.o(83);
            return;
        }

        int count = mAdapter.getCount();
        // The target is relative to the pager's own current item, not mCurrPosition. Example: with
        // current item 4 of 5, onNext gives 5, which fails the range check and shows the toast;
        // onPre gives 3.
        int destPosition = mViewPager.getCurrentItem() + step;

        if (destPosition >= 0 && destPosition <= count - 1) {
            // 无动画切换
            mViewPager.setCurrentItem(destPosition, false);
        } else {
            // The toast is the only feedback for paging past either end, and the pager stays where
            // it is.
            ToastUtils.showLong("\u6ca1\u6709\u4e86");
        }
        AppMethodBeat.o(83);
    }

    /**
     * 根据TopicId翻页
     *
     * @param topicId
     *         题目Id
     * @return -1表示失败，否则表示目标Position
     */
    public synchronized int turnPage(String topicId) {
        AppMethodBeat.i(86);
        if (mViewPager == null || mAdapter == null || TextUtils.isEmpty(topicId)) {
            AppMethodBeat.o(86);
            return -1;
        }
        int destPosition = mAdapter.getPositionByTopicId(topicId);
        if (destPosition < 0) {
            AppMethodBeat.o(86);
            return -1;
        }
        // currentItem和destPosition一致的时候直接返回，不再走setCurrentItem方法。
        if (mViewPager.getCurrentItem() == destPosition) {
            AppMethodBeat.o(86);
            return -1;
        }
        // Topic jumps animate while relative turns do not; in both cases the pager then calls
        // onPageSelected.
        mViewPager.setCurrentItem(destPosition, true);
        AppMethodBeat.o(86);
        return destPosition;
    }

    /**
     * 根据当前Position获取TopicId
     *
     * @return
     */
    public String getCurrTopicId() {
        AppMethodBeat.i(87);
        // Reads mCurrPosition rather than the pager, so it follows the last dispatched page;
        // before any page is set, it asks the adapter about position -1.
        final String topicId = mAdapter == null ? null : mAdapter.getTopicIdByPosition(mCurrPosition);
        AppMethodBeat.o(87);
        return topicId;
    }

    /**
     * 根据当前Position获取Fragment
     *
     * @return
     */
    public BaseFragment getCurrFragment() {
        AppMethodBeat.i(89);
        BaseFragment fragment = getFragment(mCurrPosition);
        AppMethodBeat.o(89);
        return fragment;
    }

    /**
     * 获取当前对应的题目Fragment
     *
     * @param position
     * @return
     */
    private BaseFragment getFragment(int position) {
        AppMethodBeat.i(92);
        if (mViewPager == null || mAdapter == null) {
            AppMethodBeat.o(92);
            return null;
        }
        // Positions outside 0 to count-1, including the initial -1, give null.
        if (position < 0 || position > mAdapter.getCount() - 1) {
            AppMethodBeat.o(92);
            return null;
        }
        // The fragment is fetched through the adapter's instantiateItem for this pager, and an
        // item that is not a BaseFragment gives null.
        Object item = mAdapter.instantiateItem(mViewPager, position);
        if (item instanceof BaseFragment) {
            final BaseFragment fragment1 = (BaseFragment) item;
            AppMethodBeat.o(92);
            return fragment1;
        } else {
            AppMethodBeat.o(92);
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old fragment is looked up through mCurrPosition before that field is overwritten at
        // the end, and it is paused before the new page is resumed.
        AppMethodBeat.i(96);
        // 通知上一个页面fragment暂停
        BaseFragment fragment = getFragment(mCurrPosition);
        if (fragment != null) {
            fragment.dispatchFragmentPause();
        }

        // 通知fragment可见
        fragment = getFragment(position);
        if (fragment != null) {
            fragment.dispatchFragmentResume();
        }

        // 回调通知
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (count > 0 && mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(position, count);
            }
        }

        // 更新当前页数
        mCurrPosition = position;
        AppMethodBeat.o(96);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Call this from the host's onResume; later calls dispatch resume again to the current page
     * after an onPause.
     */
    public void onResume() {
        AppMethodBeat.i(102);
        // 首次onResume不分发，之后恢复当前页面
        if (mIsResumed) {
            BaseFragment fragment = getFragment(mCurrPosition);
            if (fragment != null) {
                fragment.dispatchFragmentResume();
            }
        } else {
            mIsResumed = true;
        }

        AppMethodBeat.o(102);
    }

    /**
     * Call this from the host's onPause. Unlike onResume, every call dispatches, including the
     * first.
     */
    public void onPause() {
        AppMethodBeat.i(106);
        BaseFragment fragment = getFragment(mCurrPosition);
        if (fragment != null) {
            fragment.dispatchFragmentPause();
        }

        AppMethodBeat.o(106);
    }

    /**
     * 设置翻页监听器
     *
     * @param onPageSelectedListener
     */
    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        // Set this before setAdapter to get the callback for the first page when no topic jump
        // happens.
        mOnPageSelectedListener = onPageSelectedListener;
    }

    /**
     * 分页选择监听器
     */
    public interface OnPageSelectedListener {

        /**
         * 翻页时回调
         *
         * @param position
         *         当前位置
         * @param count
         *         题目总数
         */
        void onPageSelected(int position, int count);
    }

}

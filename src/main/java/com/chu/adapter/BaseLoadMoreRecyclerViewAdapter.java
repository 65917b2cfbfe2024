/*
 * Adds one footer row after the list items while a page loads. The footer counts only while
 * loadMoreShowing is true. It sits at the position equal to the list size and has its own view
 * type. Its holder carries no data, and it spans the full width in a staggered grid. Items keep
 * their positions, so the parent's binding still applies to them.
 */
package com.chu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chu.adapter.viewholder.BaseRecyclerViewHolder;
import com.xh.gqstu.R;

/** A {@link BaseListRecyclerViewAdapter} that shows a "loading" footer row while the next page loads. */
public abstract class BaseLoadMoreRecyclerViewAdapter<T> extends BaseListRecyclerViewAdapter<T> {
    /**
     * Footer view type, far below the 0 that getItemViewType returns for items unless a subclass
     * overrides it.
     */
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 7;
    private boolean loadMoreShowing;

    public BaseLoadMoreRecyclerViewAdapter(Context context) {
        super(context);
    }

    /** Shows or hides the footer row; the refresh controller calls this around a page load. */
    public void setLoadMoreShowing(boolean showing) {
        // A repeated call with the same value returns here, so RecyclerView never gets a second
        // insert or remove for one footer.
        if (loadMoreShowing == showing) {
            return;
        }
        loadMoreShowing = showing;
        // The footer sits just after the last item: with 10 items it is inserted or removed at
        // position 10.
        int footerPosition = getList().size();
        if (showing) {
            notifyItemInserted(footerPosition);
        } else {
            notifyItemRemoved(footerPosition);
        }
    }

    private boolean isFooter(int position) {
        return loadMoreShowing && position == getList().size();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (loadMoreShowing ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_LOAD_MORE_FOOTER : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE_FOOTER) {
            return new FooterHolder<>(LayoutInflater.from(context).inflate(R.layout.xh_base_load_more_footer, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder<T> holder, int position) {
        // The footer holder shows no data, so it is not bound.
        if (!isFooter(position)) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerViewHolder<T> holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the footer spans every column instead of taking one cell.
        if (holder instanceof FooterHolder && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /**
     * Built from the already inflated footer view, so layoutId's 0 is never inflated and update
     * does nothing.
     */
    private static class FooterHolder<T> extends BaseRecyclerViewHolder<T> {
        FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int layoutId() {
            return 0;
        }

        @Override
        protected void update(T data) {
        }
    }
}

package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link FlowTagView} whose first tag may be an "all" entry: with isAll (the default) in multiple
 * choice, choosing the first tag clears the others and choosing another tag clears the first.
 */
public class CollectFlowTagView extends FlowTagView {

    private boolean mAll = true;

    public CollectFlowTagView(Context context) {
        super(context);
    }

    public CollectFlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAll() {
        return mAll;
    }

    public void setAll(boolean all) {
        mAll = all;
    }

    @Override
    protected void onTagClick(int position) {
        if (mAll && mTagCheckMode == FLOW_TAG_CHECKED_MULTI && !mSelected.contains(position)) {
            if (position == 0) {
                mSelected.clear();
            } else {
                mSelected.remove(Integer.valueOf(0));
            }
        }
        super.onTagClick(position);
    }
}

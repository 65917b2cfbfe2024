/*
 * A collapsible panel that shows a student's answer images, with a header icon that toggles
 * between collapsed (status 0) and expanded (status 1). Expanding rebuilds the image list from the
 * stored URLs. Callers supply data through one of two updateAnswerUrlList overloads. The
 * three-argument one keeps the header and labels each image "pos-index", while the one-argument
 * one hides the header and shows unlabeled images. Tapping an image opens it in a photo dialog,
 * and each toggle is reported to onChildViewClick with a code that depends on the new state.
 */
package com.xh.gqstu.classpractice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.base.BaseFrameLayout;
import com.xh.common.widget.QuestionDialog;
import com.xh.gqstu.R;
import com.xh.xhcore.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamStudentAnswerView extends BaseFrameLayout {

    /**
     * Looked up from the inflated layout in initView, so every method below that touches them
     * needs initView to have run first.
     */
    ImageView tvAnswerIcon;
    TextView tvAnswerName;
    ViewGroup studentAnswerList;
    ViewGroup reStudentAnswerHead;

    public ExamStudentAnswerView(Context context) {
        super(context);
    }

    public ExamStudentAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 0: answer list collapsed, 1: expanded
    private int status = 0;
    /**
     * Group number used as the prefix of each image label in loadStudentAnswerList.
     */
    private int pos;
    /**
     * Both update methods replace a null list with an empty one, so loading after an update draws
     * nothing rather than failing.
     */
    private List<String> answerUrlList;

    @Override
    protected int layoutId() {
        return R.layout.view_exam_student_answer;
    }

    @Override
    protected void initView() {
        AppMethodBeat.i(192);
        super.initView();
        tvAnswerName = (TextView) rootView.findViewById(R.id.tv_answer_name);
        tvAnswerIcon = (ImageView) rootView.findViewById(R.id.tv_answer_icon);
        studentAnswerList = (ViewGroup) rootView.findViewById(R.id.student_answer_list);
        reStudentAnswerHead = (ViewGroup) rootView.findViewById(R.id.re_student_answer_head);
        AppMethodBeat.o(192);
    }

    @Override
    protected void initListener() {
        AppMethodBeat.i(194);
        super.initListener();

        // The state is toggled before it is checked, so the code sent reflects the new state: 13
        // after collapsing, 12 after expanding.
        tvAnswerIcon.setOnClickListener(view -> {
            AppMethodBeat.i(218);
            updateStatus();
            if (status == 0) {
                onChildViewClick(view, 13);
            } else {
                onChildViewClick(view, 12);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            AppMethodBeat.o(218);
        });
        AppMethodBeat.o(194);
    }

    /**
     * Flips between collapsed and expanded, swapping the arrow icon and list visibility; the list
     * is only rebuilt on the way to expanded.
     */
    public void updateStatus() {
        AppMethodBeat.i(197);
        if (status == 0) {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_shang);
            studentAnswerList.setVisibility(View.VISIBLE);

            loadStudentAnswerList();

            status = 1;
        } else {
            status = 0;
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_xia);
            studentAnswerList.setVisibility(View.GONE);
        }
        AppMethodBeat.o(197);
    }

    public void loadStudentAnswerList() {
        AppMethodBeat.i(200);

        // Clears the previous build so that expanding again does not append a second copy of every
        // label and image.
        if (studentAnswerList.getChildCount() > 0) {
            studentAnswerList.removeAllViews();
        }

        // The index runs from 1 so the label is 1-based while the list read stays 0-based; with
        // pos 3 and two URLs the labels are "3-1" and "3-2".
        for (int i = 1; i <= answerUrlList.size(); i++) {

            String url = answerUrlList.get(i - 1);
            String text = pos+"-"+i;
            TextView textView = new TextView(context);
            textView.setText(text);
            studentAnswerList.addView(textView);
            textView.setTextSize(12);
            textView.setTextColor(ContextCompat.getColor(context,R.color.color_444444));

            ImageView imageView = new ImageView(context);
            // The image is added before its params are read, because addView gives it default
            // params from the parent; the cast therefore needs studentAnswerList to be a
            // LinearLayout.
            studentAnswerList.addView(imageView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // 14dp above and 31dp below each image separate one answer from the next label.
            layoutParams.setMargins(0, DensityUtil.dp2px(14), 0,DensityUtil.dp2px(31));
            imageView.setLayoutParams(layoutParams);

            Glide.with(context).load(url).fitCenter().into(imageView);

            // Each listener captures its own url from this iteration, so a tap opens the image
            // that was tapped.
            imageView.setOnClickListener(v -> {
                AppMethodBeat.i(215);
                QuestionDialog.showPhotoViewCustomCenterDialog(context,url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(215);
            });
        }

        AppMethodBeat.o(200);
    }

    /**
     * Sets collapsed or expanded directly from the caller's status instead of toggling, and
     * rebuilds the list only when it is expanded.
     */
    public void updateAnswerUrlList(int pos, List<String> answerUrlList, int status) {
        AppMethodBeat.i(203);
        this.answerUrlList = answerUrlList;
        if (this.answerUrlList == null) {
            this.answerUrlList = new ArrayList<>();
        }
        this.pos = pos;
        this.status = status;
        if(status == 1) {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_shang);
            studentAnswerList.setVisibility(View.VISIBLE);

            loadStudentAnswerList();
        }else {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_xia);
            studentAnswerList.setVisibility(View.GONE);
        }
        AppMethodBeat.o(203);
    }


    /**
     * Hides the header, which holds the toggle icon, and builds the images at once. It does not
     * change status or the list's visibility.
     */
    public void updateAnswerUrlList(List<String> answerUrlList){
        AppMethodBeat.i(204);
        this.answerUrlList = answerUrlList;
        if(this.answerUrlList == null){
            this.answerUrlList = new ArrayList<>();
        }
        reStudentAnswerHead.setVisibility(View.GONE);
        loadNewStudentAnswerList();
        AppMethodBeat.o(204);
    }

    /**
     * Same build as loadStudentAnswerList but without the "pos-index" label above each image.
     */
    public void loadNewStudentAnswerList() {
        AppMethodBeat.i(208);
        if (studentAnswerList.getChildCount() > 0) {
            studentAnswerList.removeAllViews();
        }

        for (int i = 1; i <= answerUrlList.size(); i++) {

            String url = answerUrlList.get(i - 1);

            ImageView imageView = new ImageView(context);
            studentAnswerList.addView(imageView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(0, DensityUtil.dp2px(14), 0,DensityUtil.dp2px(31));
            imageView.setLayoutParams(layoutParams);

            Glide.with(context).load(url).fitCenter().into(imageView);

            imageView.setOnClickListener(v -> {
                AppMethodBeat.i(212);
                QuestionDialog.showPhotoViewCustomCenterDialog(context,url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(212);
            });
        }
        AppMethodBeat.o(208);
    }

}

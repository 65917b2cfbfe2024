/*
 * Groups the question-detail constants. There are int flag sets for the answering process, the
 * source area, the label status and the proof result, each tied to an IntDef annotation. The rest
 * are shared keys, a separator, a switch interval, a level range and a layout height.
 */
package com.xh.gqstu.questiondetail;

import androidx.annotation.IntDef;

import com.xh.xhcore.common.util.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 题目详情界面模块的一些常量区分、界面交互 业务逻辑常量定义
 */
public interface DetailConst {

    /**
     * 作答状态 0正在作答 1订正
     */
    @IntDef({Process.DOING, Process.REVISE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Process {
        int DOING = 0;//做题
        int REVISE = 1;//订正
    }

    /**
     * 审题作答信息来自题干信息还是答案信息还是review信息
     */
    @IntDef({Area.STEM, Area.ANSWER, Area.REVISE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Area {
        // Area starts at 1 and its REVISE is 3, while Process.REVISE is 1, so a value must be
        // checked against the annotation it belongs to.
        int STEM = 1;//题干审题
        int ANSWER = 2;//答案审题
        int REVISE = 3;//订正
    }

    /**
     * 标签状态
     */
    @IntDef({LabelStatus.STAR_TAG, LabelStatus.TAG_IMG, LabelStatus.HEART_TAG, LabelStatus.QUESTION_TAG, LabelStatus.RIGHT_TAG})
    @Retention(RetentionPolicy.SOURCE)
    @interface LabelStatus {
        int STAR_TAG = 1;
        int TAG_IMG = 2;
        int HEART_TAG = 3;
        int QUESTION_TAG = 4;
        /**
         * 做对了
         */
        int RIGHT_TAG = 5;
    }


    /**
     * SOURCE retention means these IntDef checks exist only for lint and the compiler; at run time
     * the values are plain ints.
     */
    @IntDef({ProofResult.NONE, ProofResult.RIGHT, ProofResult.WRONG, ProofResult.HALF})
    @Retention(RetentionPolicy.SOURCE)
    @interface ProofResult {
        int NONE = 0;
        int RIGHT = 1;
        int WRONG = 2;
        int HALF = 3;
    }


    /**
     * Interface fields are public static final, so the dp2px height below is computed once, when
     * the interface is first initialized.
     */
    String DETAIL_TAG = "Detail";
    //错题整理高度
    int ERRORBOOK_ADD_HEIGHT_SINGLE = DensityUtil.dp2px(112.0F);
    //分隔符
    String SEPARATOR = "_";
    //切换题目的最小间隔(毫秒)
    long MIN_CHANGE_INTERVAL_BY_DO_WORK_TOPIC = 400L;

    /**
     * 手动添加等级最小值
     */
    int MIN_HAND_ADD_LEVEL = 0;

    /**
     * 手动添加等级最大值
     */
    int MAX_HAND_ADD_LEVEL = 3;
    /**
     * 题目默认展示项key
     */
    String QUESTION_DETAIL_DEFAULT_INDEX = "question_detail_show_index";
    /**
     * 题目展示key
     */
    String QUESTION_DETAIL_SHOW_DATA_KEY = "question_detail_show_data_key";
    String KEY_SUBSECTION_STU_DOING = "<<<<<sectionIndex>>>>>";
    String QUESTION_FRAGMENT_TOPIC = "detail_fragment_topic_id";

}

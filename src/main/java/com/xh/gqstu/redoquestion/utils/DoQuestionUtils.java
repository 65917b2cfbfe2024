/*
 * Supports redoing wrong questions. It checks whether a question's answers are complete, packs
 * answers into StudentQuestionBean JSON, prepares handwriting files for upload, and scores
 * results. Each question keeps its answers in a SparseArray of QTResultEntity. For type 1,
 * dealChoiceQuestion cuts that array down to its first entry, and the completion checks and
 * isAutoProofreadRight all read through it. For types that need proofreading,
 * storeStudentQuestionBean stores a handwriting-file path as each reply; needUploadPaths then
 * collects those paths and convertPathsToUrls swaps them for uploaded addresses, so those three
 * calls run in that order.
 */
package com.xh.gqstu.redoquestion.utils;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.common.bean.QuestionBean;
import com.xh.common.manager.UserManager;
import com.xh.common.utils.FileUtils;
import com.xh.gqstu.R;
import com.xh.gqstu.redoquestion.bean.QuestionResultBean;
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean;
import com.xh.gqstu.redoquestion.bean.StudentQuestionBean;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 错题回顾题目做题相关工具类
 */
public class DoQuestionUtils {

    // 做题题目做题全部完成判断
    public static boolean judgeDoingProblemFinish(QTQuestion qtQuestion) {
        // A null array from dealChoiceQuestion counts as unfinished. For type 1 only the first
        // result's reply matters; other types need every result answered.
        if (!judgeDoingProblemFinishIml(dealChoiceQuestion(qtQuestion))) {
            return false;
        }
        return true;
    }

    // 组合题判断是否全部完成(小题的判断方式有些不一样)
    public static boolean judgeDoingProblemFinishForComplex(List<QTQuestion> list) {
        // Returns false at the first unfinished item, so an empty list counts as finished.
        for (int i = 0; i < list.size(); i++) {
            QTQuestion qtQuestion = list.get(i);
            int systemType = qtQuestion.getQTQuestionEntity().getQuestionContent().getQuestionSystemType();
            if (systemType == 10) {
                // A type-10 item is checked by its sub-sections, and the items after it are still
                // examined. Items before it must already have passed the normal check.
                if (!judgeDoingForSubsection(qtQuestion.getQTQuestionEntity().getResultDataSparse())) {
                    return false;
                }
                continue;
            }
            if (!judgeDoingProblemFinishIml(dealChoiceQuestion(qtQuestion))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts entries that are non-null and whose sectionIndex is not -1. For example, three
     * entries with section indexes 0, -1 and 2 give a count of 2, which is below 3, so the result
     * is false.
     */
    private static boolean judgeDoingForSubsection(SparseArray<QTResultEntity> stringIntegerMap) {
        if (null == stringIntegerMap) {
            return false;
        }

        int size = stringIntegerMap.size();
        if (size == 0) {
            // An empty array counts as finished, while a null array (checked earlier) counts as
            // unfinished.
            return true;
        }
        int count = 0;
        for (int i = 0; i < size; i++) {
            QTResultEntity answerBean = stringIntegerMap.valueAt(i);
            if (answerBean != null && answerBean.getSectionIndex() !=-1) {
                count = count + 1;
            }
        }

        // The count can never exceed size, so this test holds only when every entry qualified.
        return count >= size;
    }

    // 判断作答是否完成
    private static boolean judgeDoingProblemFinishIml(SparseArray<QTResultEntity> sparseArray) {
        // As with sub-sections, a null array means unfinished and an empty array means finished.
        if (null == sparseArray) {
            return false;
        }
        int size = sparseArray.size();
        if (size == 0) {
            return true;
        }

        // An entry counts only when it is non-null and its stuReply is non-empty; four blanks with
        // three filled return false.
        int count = 0;
        for (int i = 0; i < size; i++) {
            QTResultEntity answerBean = sparseArray.valueAt(i);
            if (answerBean != null && !TextUtils.isEmpty(answerBean.getStuReply())) {
                count = count + 1;
            }
        }

        return count >= size;
    }

    // 获取结果表，单选题只保留第一个结果
    public static SparseArray<QTResultEntity> dealChoiceQuestion(QTQuestion qtQuestion) {
        // This new array is returned only on the type-1 path; every other path returns the
        // question's own array object.
        SparseArray<QTResultEntity> sparseArray = new SparseArray<>();
        SparseArray<QTResultEntity> sparseResult = null;
        try {
            sparseResult = qtQuestion.getQTQuestionEntity().getResultDataSparse();
            // SparseArray keeps its keys in ascending order, so keyAt(0) is the smallest key. With
            // keys 0 and 1, only the entry under key 0 is kept.
            if (qtQuestion.getQTQuestionEntity().getQuestionContent().getQuestionSystemType() == 1) {
                if (null != sparseResult && sparseResult.size() > 0) {
                    int key = sparseResult.keyAt(0);
                    QTResultEntity qtResultEntity = sparseResult.get(key);
                    sparseArray.append(key, qtResultEntity);
                    return sparseArray;
                }
            }
        } catch (Exception e) {
            // If the getter chain throws, the array read so far is returned, which is null when
            // the failure came before the read.
            e.printStackTrace();
            return sparseResult;
        }
        return sparseResult;
    }

    /**
     * 将题目作答结果转换后存入对象
     *
     * @param bean     要填充的存储对象
     * @param question 题目
     */
    public static void storeStudentQuestionBean(StudentQuestionBean bean, QTQuestion question) {
        SparseArray<QTResultEntity> results = question.getQTQuestionEntity().getResultDataSparse();
        // The cast requires the question content to be a QuestionBean.
        QuestionBean questionBean = (QuestionBean) question.getQTQuestionEntity().getQuestionContent();
        List<QTResultEntity> storeResultArray = new ArrayList<>(results.size());

        int right = 0, count = 0;
        // count ends equal to results.size(), and right counts entries whose proofreadResult is 1;
        // results marked 1, 0, 1 give count 3 and right 2. Copies are used so the reply rewrite
        // below leaves the live entries untouched.
        for (int i = 0; i < results.size(); i++) {
            QTResultEntity newResult = lowCopyNewQTResultEntity(results.get(results.keyAt(i)));
            if (newResult.getProofreadResult() == 1) {
                right += 1;
            }
            count += 1;
            storeResultArray.add(newResult);
        }

        // 需要批改的题目，将作答写入手写文件，并以文件路径作为作答
        String answerResult;
        Gson gson = new Gson();
        String studentAnswer = gson.toJson(storeResultArray);
        // For types needing proofreading, the first JSON becomes the file content. The list is
        // then serialized again with the same file path in every entry's stuReply.
        if (!DoQuestionUtils.isNotNeedProofread(questionBean.getQuestionSystemType())) {
            answerResult = FileUtils.writeHandWrite2File(studentAnswer);
            for (int i = 0; i < storeResultArray.size(); i++) {
                storeResultArray.get(i).setStuReply(answerResult);
            }
            studentAnswer = gson.toJson(storeResultArray);
            // answerType is 1 for file-backed answers and 2 for the types isNotNeedProofread
            // accepts.
            bean.setAnswerType(1);
        }else {
            bean.setAnswerType(2);
        }
        bean.setCount(count);
        bean.setRight(right);
        bean.setStudentAnswer(studentAnswer);
        bean.setQuestionId(questionBean.getQuestionId());
        bean.setParentQuestionId(questionBean.getParentQuestionId());
        bean.setQuestionSystemType(questionBean.getQuestionSystemType());
        bean.setQuestionUserType(questionBean.getQuestionUserType());
    }

    /**
     * Builds a new QTResultEntity from the listed getters, so setting the copy's stuReply leaves
     * the source as it was. Any field not listed keeps the default of a new entity.
     */
    private static QTResultEntity lowCopyNewQTResultEntity(QTResultEntity result) {
        QTResultEntity newResult = new QTResultEntity();
        newResult.setIndex(result.getIndex());
        newResult.setStuReply(result.getStuReply());
        newResult.setStuReviseData(result.getStuReviseData());
        newResult.setTchCorrect(result.getTchCorrect());
        newResult.setTchCorrectReviseData(result.getTchCorrectReviseData());
        newResult.setProofreadResult(result.getProofreadResult());
        newResult.setInputType(result.getInputType());
        newResult.setShowProofreadRed(result.getShowProofreadRed());
        newResult.setRepeatRevise(result.isRepeatRevise());
        newResult.setTchRepeatRevise(result.isTchRepeatRevise());
        newResult.setShowAnswerImg(result.isShowAnswerImg());
        newResult.setSeekHelp(result.isSeekHelp());
        newResult.setSectionIndex(result.getSectionIndex());
        newResult.setSectionProofreadResult(result.getSectionProofreadResult());
        newResult.setAnswerImgLeftMargin(result.getAnswerImgLeftMargin());
        newResult.setAnswerImgTopMargin(result.getAnswerImgTopMargin());
        return newResult;
    }

    /**
     * 隐藏批改标识
     */
    public static void hideProofreadImage(ViewGroup viewGroup) {
        // Recurses into every child ViewGroup. On a leaf view, findViewById can match only the
        // view itself, so each leaf is hidden when it carries one of the three proofread ids.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                hideProofreadImage((ViewGroup) child);
            } else {
                ImageView qtProofreadResultIv = child.findViewById(R.id.qt_proofread_result_iv);
                if (qtProofreadResultIv != null) {
                    qtProofreadResultIv.setVisibility(View.GONE);
                }
                ImageView qtProofreadWrongIv = child.findViewById(R.id.qt_proofread_wrong_iv);
                if (qtProofreadWrongIv != null) {
                    qtProofreadWrongIv.setVisibility(View.GONE);
                }
                ImageView qtProofreadRightIv = child.findViewById(R.id.qt_proofread_right_iv);
                if (qtProofreadRightIv != null) {
                    qtProofreadRightIv.setVisibility(View.GONE);
                }
            }
        }
    }

    // 是否多选
    public static boolean isMultiChoice(QTQuestion qtQuestion) {
        // Returns true only for type 1 with more than one entry in the answer file list. A null
        // list or any other type gives false.
        int number = 0;
        List<QTQuestionAnswer> questionOptions = qtQuestion.getQTQuestionEntity().getQuestionContent().getAnswerFileList();
        if (questionOptions != null) {
            number = qtQuestion.getQTQuestionEntity().getQuestionContent().getAnswerFileList().size();
            if (qtQuestion.getQTQuestionEntity().getQuestionContent().getQuestionSystemType() == 1) {
                if (number > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取需要上传的手写文件路径
     *
     * @param studentQuestionBeans 上传的数据集合
     * @return 返回需要上传的手写文件路径集合
     */
    public static List<String> needUploadPaths(List<StudentQuestionBean> studentQuestionBeans) {
        List<String> filePaths = new ArrayList<>();
        // Parses each bean's studentAnswer back into a result list. It keeps replies that name an
        // existing regular file ending in ".hw". Since one stored question writes the same path
        // into every entry, a path can be listed several times.
        for (int j = 0; studentQuestionBeans != null && j < studentQuestionBeans.size(); j++) {
            StudentQuestionBean item = studentQuestionBeans.get(j);
            Gson gson = new Gson();
            String baseJsonResult = item.getStudentAnswer();
            List<QTResultEntity> results = gson.fromJson(baseJsonResult, new TypeToken<List<QTResultEntity>>() {
            }.getType());
            for (int i = 0; i < results.size(); i++) {
                String stuReply = results.get(i).getStuReply();
                if (!TextUtils.isEmpty(stuReply)) {
                    File file = new File(stuReply);
                    if (file.exists() && file.isFile() && file.getAbsolutePath().endsWith(".hw")) {
                        filePaths.add(stuReply);
                    }
                }
            }
        }
        return filePaths;
    }

    /**
     * 将作答中的本地文件路径替换为上传后的地址
     *
     * @param studentQuestionBeans 上传数据集合
     * @param uploadPic            本地路径与上传地址的对应表
     * @return 替换后的上传数据集合
     */
    public static List<StudentQuestionBean> convertPathsToUrls(List<StudentQuestionBean> studentQuestionBeans, Map<String, String> uploadPic) {
        // Beans are changed in place and the same list is returned. A reply is replaced only when
        // it names an existing file. The new value is uploadPic's entry for that path, which is
        // null when the map has none.
        for (int j = 0; studentQuestionBeans != null && j < studentQuestionBeans.size(); j++) {
            StudentQuestionBean item = studentQuestionBeans.get(j);
            String baseJsonObj = item.getStudentAnswer();
            Gson gson = new Gson();
            List<QTResultEntity> results = gson.fromJson(baseJsonObj, new TypeToken<List<QTResultEntity>>() {
            }.getType());
            for (int i = 0; i < results.size(); i++) {
                QTResultEntity entity = results.get(i);
                if (!TextUtils.isEmpty(entity.getStuReply())) {
                    File curFile = new File(entity.getStuReply());
                    if (curFile.exists()) {
                        entity.setStuReply(uploadPic.get(entity.getStuReply()));
                    }
                }
            }
            item.setStudentAnswer(gson.toJson(results));
        }
        return studentQuestionBeans;
    }

    // 获取题目本地唯一标识
    public static String getLocalId() {
        String id;
        // The id is the MD5 of the user id followed by the current milliseconds. Two calls for the
        // same user within one millisecond yield the same id.
        String userId = UserManager.getInstance().getUserId();
        long nowTime = System.currentTimeMillis();
        id = String.format(Locale.getDefault(), "%s%s", userId, nowTime);
        id = FileUtils.getMD5Str(id);
        return id;
    }

    // 从题目列表中移除错题列表里已有的题目
    public static List<QTQuestion> filterWrongQuestions(List<QTQuestion> qtQuestions, List<ReDoQuestionBean> wrongList) {
        // Removes items from the passed list itself, matching by question id. Decrementing j after
        // a removal revisits the slot that the next element shifted into, so adjacent matches are
        // all removed.
        for (int i = 0; wrongList != null && i < wrongList.size(); i++) {
            String questionId = wrongList.get(i).getQuestionId();
            for (int j = 0; j < qtQuestions.size(); j++) {
                QTQuestion item = qtQuestions.get(j);
                if (questionId.equals(item.getQTQuestionEntity().getQuestionContent().getQuestionId())) {
                    qtQuestions.remove(item);
                    j--;
                }
            }
        }
        return qtQuestions;
    }

    /**
     * 正确率计算
     *
     * @param isTitleExist  是否存在标题(即index=0,title的存在)
     * @param qtQuestionsAll 计算所有的数据列表
     * @return 不需要批改的题目总数和其中做对的数量
     */
    public static QuestionResultBean calculateAccuracy(boolean isTitleExist, List<QTQuestion> qtQuestionsAll) {
        // With a title present, position 0 is skipped.
        int startIndex = 0;
        if (isTitleExist) {
            startIndex = 1;
        }
        int notNeedProofreadAll = 0;
        int notNeedProofreadRight = 0;
        // 存在标题时从1开始，0为标题，不需要批改
        for (int i = startIndex; i < qtQuestionsAll.size(); i++) {
            QTQuestion item = qtQuestionsAll.get(i);
            int questionType = item.getQTQuestionEntity().getQuestionContent().getQuestionSystemType();

            // 只计算客观题
            if (isNotNeedProofread(questionType)) {
                boolean isRight;

                // 组合题批改是这样的
                if (questionType == 10) {
                    // Type 10 is graded by QTDoingFactor's sub-section check, and only a return of
                    // 1 counts as right.
                    int res = QTDoingFactor.autoProofreadMultiSubSectionType(item.getQTQuestionEntity().getQuestionContent(),
                            item.getQTQuestionEntity().getResultDataSparse());
                    isRight = res == 1;
                } else {
                    // Any other counted type is right only when every result it has carries
                    // proofreadResult 1.
                    isRight = DoQuestionUtils.isAutoProofreadRight(item);
                }

                if (isRight) {
                    notNeedProofreadRight += 1;
                }
                notNeedProofreadAll += 1;
            }
        }
        QuestionResultBean questionResultBean = new QuestionResultBean();
        questionResultBean.setNotNeedProofreadCount(notNeedProofreadAll);
        questionResultBean.setNotNeedProofreadRightCount(notNeedProofreadRight);
        return questionResultBean;
    }

    public static boolean isAutoProofreadRight(QTQuestion item) {
        // Through dealChoiceQuestion, a type-1 question is judged by its first result alone.
        SparseArray<QTResultEntity> results = DoQuestionUtils.dealChoiceQuestion(item);
        if (null == results) {
            return false;
        }
        int trueResultCount = 0;
        for (int i = 0; i < results.size(); i++) {
            QTResultEntity result = results.get(results.keyAt(i));
            if (result.getProofreadResult() == 1) {
                trueResultCount += 1;
            }
        }
        // An empty array passes because 0 >= 0, so a question with no results counts as right.
        if (trueResultCount >= results.size()) {
            // 做对了
            return true;
        }
        // 做错了
        return false;
    }

    /**
     * 计算正确率。格式化为两位小数
     *
     * @param right 没错数量
     * @param count 所有数量
     * @return 正确率
     */
    public static String formatAccuracy(int right, int count) {
        float accuray = 0.00f;
        if (count > 0) {
            // For example, right 2 and count 3 give 66.666…, formatted as "66.67". DecimalFormat
            // uses the default locale's symbols, so some locales show a comma separator.
            accuray = (right / (float) count) * 100;
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(accuray);
        } else {
            return "0.00";
        }
    }

    /**
     * 判断是否是不需要批改
     * @param questionType 题目类型
     * @return 是否不需要批改
     */
    public static boolean isNotNeedProofread(int questionType) {
        // Eight types are graded automatically: 1, 2, 4, 7, 9, 10, 11 and 12. Every other type
        // makes storeStudentQuestionBean write a handwriting file.
        return 1 == questionType
                || 2 == questionType
                || 4 == questionType
                || 7 == questionType
                || 9 == questionType
                || 10 == questionType
                || 11 == questionType
                || 12 == questionType;
    }
}

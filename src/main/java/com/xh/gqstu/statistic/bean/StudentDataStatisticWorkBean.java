/*
 * Holds one student's statistics: the average standard score, the class size and rank kept as
 * strings, a StaticsBean of per-category counts, the ids of the works, and the trend points.
 * TrendBean adapts each point to AbstractData, exposing the student's standardScore as y,
 * avgStandardScore as the secondary y, xFlag as x and date as the x description.
 */
package com.xh.gqstu.statistic.bean;

import android.os.Build;

import com.xh.gqstu.statistic.widget.AbstractData;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class StudentDataStatisticWorkBean {

    /**
     * Score, class size and rank are kept as strings, so any numeric use needs parsing by the
     * caller, and null is not replaced.
     */
    private String avgScore; // 标准分（100满分）
    private boolean focus;
    private String totalMember; // 总班级人数
    private String rank; // 班级中排名
    private StaticsBean statics; // 每次学生统计数据
    /**
     * Ids in workIds and points in trend are separate lists, and nothing here ties one to the
     * other by position.
     */
    private List<String> workIds; // 每次作业id
    private List<TrendBean> trend; //对应的班级数据统计内的折线图

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public String getTotalMember() {
        return totalMember;
    }

    public void setTotalMember(String totalMember) {
        this.totalMember = totalMember;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public StaticsBean getStatics() {
        return statics;
    }

    public void setStatics(StaticsBean statics) {
        this.statics = statics;
    }

    public List<String> getWorkIds() {
        return workIds;
    }

    public void setWorkIds(List<String> workIds) {
        this.workIds = workIds;
    }

    public List<TrendBean> getTrend() {
        return trend;
    }

    public void setTrend(List<TrendBean> trend) {
        this.trend = trend;
    }

    /**
     * Plain counters with no derived totals; a field that is never set stays 0.
     */
    public static class StaticsBean {

        private int unHandIn; // 缺交次数
        private int randomCheck; // 随机检查次数
        private int seriousCheck; // 重大检查次数
        private int seriousLearn; // 重大听课次数
        private int randomLearn; // 随机听课次数
        private int emend; // 真订正次数
        private int delay;
        private int duplicate;
        private int normalHandIn;
        private int unEmend; // 缺订正次数

        public int getNormalHandIn() {
            return normalHandIn;
        }

        public void setNormalHandIn(int normalHandIn) {
            this.normalHandIn = normalHandIn;
        }

        public int getUnHandIn() {
            return unHandIn;
        }

        public void setUnHandIn(int unHandIn) {
            this.unHandIn = unHandIn;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getRandomLearn() {
            return randomLearn;
        }

        public void setRandomLearn(int randomLearn) {
            this.randomLearn = randomLearn;
        }

        public int getDuplicate() {
            return duplicate;
        }

        public void setDuplicate(int duplicate) {
            this.duplicate = duplicate;
        }

        public int getSeriousLearn() {
            return seriousLearn;
        }

        public void setSeriousLearn(int seriousLearn) {
            this.seriousLearn = seriousLearn;
        }

        public int getSeriousCheck() {
            return seriousCheck;
        }

        public void setSeriousCheck(int seriousCheck) {
            this.seriousCheck = seriousCheck;
        }

        public int getRandomCheck() {
            return randomCheck;
        }

        public void setRandomCheck(int randomCheck) {
            this.randomCheck = randomCheck;
        }

        public int getEmend() {
            return emend;
        }

        public void setEmend(int emend) {
            this.emend = emend;
        }

        public int getUnEmend() {
            return unEmend;
        }

        public void setUnEmend(int unEmend) {
            this.unEmend = unEmend;
        }

    }

    /**
     * Trend point whose compareY orders by the student's own standardScore and whose
     * compareSecValue orders by avgStandardScore.
     */
    public static class TrendBean extends AbstractData {

        /**
         * Stored and returned, but no comparison or label in this class uses it.
         */
        private StudentDataType studentDataType; // 学生数据类型
        /**
         * Starts as "" so getXDes returns a non-null label unless setDate(null) is called.
         */
        private String date = ""; // 作业的日期标注
        private int xFlag; // x坐标
        private float avgStandardScore; // 平均得分
        private float standardScore; // 个人得分

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStudentDataType(StudentDataType studentDataType) {
            this.studentDataType = studentDataType;
        }

        public StudentDataType getStudentDataType() {
            return studentDataType;
        }

        /**
         * The value set here is read back only through getXValue.
         */
        public void setxFlag(int xFlag) {
            this.xFlag = xFlag;
        }

        public float getStandardScore() {
            return standardScore;
        }

        public void setStandardScore(float standardScore) {
            this.standardScore = standardScore;
        }

        public float getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(float avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }

        @Override
        public int getXValue() {
            return xFlag;
        }

        @Override
        public float getYValue() {
            return standardScore;
        }

        @Override
        public float getSecYValue() {
            return avgStandardScore;
        }

        @Override
        public String getXDes() {
            return date;
        }

        @Override
        public String getYDes() {
            // The cast truncates standardScore toward zero, so 72.6 becomes 72 before the 分
            // suffix.
            return String.format(Locale.getDefault(), "%d分", (int) standardScore);
        }

        @Override
        public boolean isRedo() {
            // Student trend points never report a redo.
            return false;
        }

        @Override
        public int compareX(AbstractData a) {
            // Same split as TrendListBean.compareX: Integer.compare from API 19, and subtraction
            // before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Integer.compare(this.getXValue(), a.getXValue());
            } else {
                return this.xFlag - a.getXValue();
            }
        }

        @Override
        public int compareY(AbstractData a) {
            return Float.compare(this.getYValue(), a.getYValue());
        }

        @Override
        public int compareSecValue(AbstractData o) {
            // Unlike TrendListBean, the secondary value is real here, so points order by
            // avgStandardScore with Float.compare.
            return Float.compare(this.getSecYValue(), o.getSecYValue());
        }


    }
}

/*
 * Carries class statistics in four lists: per-student missing-work and check counts, average-score
 * ranks, progress ranks, and one trend point per work. Each of the three per-student beans
 * implements raw Comparable by casting its argument and ordering on its own keys, so a list of one
 * type can be sorted. TrendListBean adapts one work's averages to AbstractData for charting, with
 * timeFlag as x and avgScore as y. The outer class only holds the lists and neither copies nor
 * validates them.
 */
package com.xh.gqstu.statistic.bean;

import android.os.Build;
import android.text.TextUtils;

import com.xh.gqstu.statistic.widget.AbstractData;

import java.util.List;
import java.util.Locale;

/**
 * 数据统计数据实体
 */
public class DataStatisticBean {

    /**
     * The getters and setters below pass these list references straight through, so a list that
     * was never set stays null and callers must check for it.
     */
    private List<BlacksBean> blacks;

    private List<AvgScoreRankListBean> avgScoreRankList;

    private List<ProgressRankListBean> progressRankList;
    private List<TrendListBean> trendList;

    public List<BlacksBean> getBlacks() {
        return blacks;
    }

    public void setBlacks(List<BlacksBean> blacks) {
        this.blacks = blacks;
    }

    public List<AvgScoreRankListBean> getAvgScoreRankList() {
        return avgScoreRankList;
    }

    public void setAvgScoreRankList(List<AvgScoreRankListBean> avgScoreRankList) {
        this.avgScoreRankList = avgScoreRankList;
    }

    public List<ProgressRankListBean> getProgressRankList() {
        return progressRankList;
    }

    public void setProgressRankList(List<ProgressRankListBean> progressRankList) {
        this.progressRankList = progressRankList;
    }

    public List<TrendListBean> getTrendList() {
        return trendList;
    }

    public void setTrendList(List<TrendListBean> trendList) {
        this.trendList = trendList;
    }


    /**
     * Per-student counts whose compareTo puts the largest sum of unhandIn, randomCheck and
     * randomLearn first; the annotation only hides unused-member warnings for the accessors.
     */
    @SuppressWarnings("unused")
    public static class BlacksBean implements Comparable {

        private int randomCheck; // 随机检查

        private int randomLearn; // 随机听课
        private int rank; // 排名
        private int studentId;
        private String studentName;
        private String studentNo;
        private int total;
        private int unhandIn; //未提交作业数
        /**
         * In the two sibling beans, non-empty tips exempt an entry from ranking, but
         * BlacksBean.compareTo ignores tips entirely.
         */
        private String tips;
        private boolean focus;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        /**
         * @return 学号, 为空时返回空字符串
         */
        public String getStudentNo() {
            // TextUtils.isEmpty covers both null and zero length, so callers get "" instead of
            // null.
            if (TextUtils.isEmpty(studentNo)) {
                return "";
            }
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public int getRandomCheck() {
            return randomCheck;
        }

        public void setRandomCheck(int randomCheck) {
            this.randomCheck = randomCheck;
        }

        public int getRandomLearn() {
            return randomLearn;
        }

        public void setRandomLearn(int randomLearn) {
            this.randomLearn = randomLearn;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getUnhandIn() {
            return unhandIn;
        }

        public void setUnhandIn(int unhandIn) {
            this.unhandIn = unhandIn;
        }


        @Override
        public int compareTo(Object o) {
            // Raw Comparable entry point: the cast throws ClassCastException for another type, and
            // a null argument fails with NullPointerException inside the typed overload.
            return compareTo((BlacksBean) o);
        }

        /**
         * Descending order, where a negative result means this entry goes first. Ties on the total
         * are broken by unhandIn, then randomLearn, then randomCheck, each larger-first, and the
         * result is 0 only when all three counts match. Example: this (unhandIn 2, randomCheck 1,
         * randomLearn 0) against o (1, 1, 1) gives a total of 3 on both sides; this unhandIn 2 >
         * 1, so the result is -1 and this entry sorts first.
         */
        public int compareTo(BlacksBean o) {
            // Only the three counts form the sum; total and rank play no part in the ordering.
            int oTotalFalseCount = o.getUnhandIn() + o.getRandomCheck() + o.getRandomLearn();
            int thisTotalFalseCount = unhandIn + randomCheck + randomLearn;
            if (thisTotalFalseCount == oTotalFalseCount) {
                if (unhandIn > o.getUnhandIn()) {
                    return -1;
                } else if (unhandIn < o.getUnhandIn()) {
                    return 1;
                } else {
                    if (randomLearn > o.getRandomLearn()) {
                        return -1;
                    } else if (randomLearn < o.getRandomLearn()) {
                        return 1;
                    } else {
                        if (randomCheck > o.getRandomCheck()) {
                            return -1;
                        } else if (randomCheck < o.getRandomCheck()) {
                            return 1;
                        }
                        return 0;
                    }
                }
            } else if (thisTotalFalseCount > oTotalFalseCount) {
                return -1;
            } else {
                return 1;
            }

        }
    }

    /**
     * Average-score ranking entry; avgCostTime, avgScore and avgStandardScore are carried but
     * never compared, because compareTo reads only rank and tips.
     */
    public static class AvgScoreRankListBean implements Comparable {

        private double avgCostTime; // 平均用时
        private double avgScore; //参考分
        private double avgStandardScore; // 最终得分
        private int studentId;
        private String studentName;
        private String studentNo;
        private String tips;
        private boolean focus;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        /**
         * @return 学号, 为空时返回空字符串
         */
        public String getStudentNo() {
            if (TextUtils.isEmpty(studentNo)) {
                return "";
            }
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        /**
         * Sort key for compareTo, where the smaller rank comes first.
         */
        private int rank;


        public double getAvgCostTime() {
            return avgCostTime;
        }

        public void setAvgCostTime(double avgCostTime) {
            this.avgCostTime = avgCostTime;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public double getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(double avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }


        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }


        @Override
        public int compareTo(Object o) {
            return compareTo((AvgScoreRankListBean) o);
        }

        /**
         * Sorts by rank ascending only when both entries have empty tips, so ranks 2 against 5
         * give -1. If either entry has tips the result is 0, which makes such an entry compare
         * equal to every other one.
         */
        public int compareTo(AvgScoreRankListBean o) {
            if (TextUtils.isEmpty(o.getTips()) && TextUtils.isEmpty(getTips())) {
                int oRank = o.getRank();
                if (rank > oRank) {
                    return 1;
                } else if (rank < oRank) {  //rank 数值小的在前
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Progress ranking entry; compareTo orders by rankChange, then avgScore, then minRank, while
     * avgScoreRank and rank are carried but not compared.
     */
    public static class ProgressRankListBean implements Comparable {

        private double avgScore;
        private int avgScoreRank;
        private int rank;
        /**
         * Primary sort key, with the larger value first.
         */
        private int rankChange;
        /**
         * Last tie-breaker, with the smaller value first; compareTo reads it directly from the
         * other object's field.
         */
        private int minRank;
        private int studentId;
        private String studentName;
        private String studentNo;
        private String tips;
        private boolean focus;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        /**
         * @return 学号, 为空时返回空字符串
         */
        public String getStudentNo() {
            if (TextUtils.isEmpty(studentNo)) {
                return "";
            }
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public int getAvgScoreRank() {
            return avgScoreRank;
        }

        public void setAvgScoreRank(int avgScoreRank) {
            this.avgScoreRank = avgScoreRank;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getMinRank() {
            return minRank;
        }

        public void setMinRank(int minRank) {
            this.minRank = minRank;
        }

        public int getRankChange() {
            return rankChange;
        }

        public void setRankChange(int rankChange) {
            this.rankChange = rankChange;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ProgressRankListBean) o);
        }

        /**
         * Entries with empty tips sort by rankChange descending, then avgScore descending, then
         * minRank ascending. Example: both have rankChange 3 and the scores are 88.5 against 90.0,
         * so this returns 1 and sorts after; with equal scores as well, minRank 4 against 7 gives
         * -1. Tips on either side make the result 0.
         */
        public int compareTo(ProgressRankListBean o) {
            if (TextUtils.isEmpty(o.getTips()) && TextUtils.isEmpty(getTips())) {
                int oRankChange = o.getRankChange();
                if (rankChange > oRankChange) {
                    return -1;
                } else if (rankChange < oRankChange) {
                    return 1;
                } else {
                    double oAvgScore = o.getAvgScore();
                    // avgScore is tested with > and <, so a NaN passes neither test and the
                    // decision falls through to minRank.
                    if (avgScore > oAvgScore) {
                        return -1;
                    } else if (avgScore < oAvgScore) {
                        return 1;
                    } else {
                        if (minRank < o.minRank) {  //rank 数值小的在前
                            return -1;
                        } else if (minRank > o.minRank) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Chart point for one work: x is timeFlag, y is the average score, and there is no secondary
     * series; the annotation only hides unused warnings for the accessors.
     */
    @SuppressWarnings("unused")
    public static class TrendListBean extends AbstractData {

        private float avgCostTime;
        private int timeFlag; // x轴坐标（id）
        private float avgScore; // 总分
        private float avgStandardScore; // 标准分
        private String workName; // 下方注解
        private int redo; // 1 为重做
        private String workId; // id

        public int getTimeFlag() {
            return timeFlag;
        }

        public void setTimeFlag(int timeFlag) {
            this.timeFlag = timeFlag;
        }

        public float getAvgCostTime() {
            return avgCostTime;
        }

        public void setAvgCostTime(float avgCostTime) {
            this.avgCostTime = avgCostTime;
        }

        public float getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(float avgScore) {
            this.avgScore = avgScore;
        }

        public float getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(float avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }


        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        @Override
        public int compareTo(AbstractData o) {
            return super.compareTo(o);
        }

        @Override
        public int getXValue() {
            return timeFlag;
        }

        @Override
        public float getYValue() {
            return avgScore;
        }

        @Override
        public float getSecYValue() {
            // There is no second series for class trends, so the secondary y is fixed at 0 and
            // compareSecValue treats all points as equal.
            return 0;
        }

        @Override
        public String getXDes() {
            // getXDes is always empty here; workName is held separately and no AbstractData method
            // returns it.
            return "";
        }

        @Override
        public String getYDes() {
            // The cast truncates toward zero before formatting, so avgScore 87.9 shows as 87 with
            // the 分 suffix, and -0.5 shows as 0.
            return String.format(Locale.getDefault(), "%d分", (int) avgScore);
        }

        @Override
        public int compareX(AbstractData a) {
            // Integer.compare exists from API 19; older devices fall back to subtracting the x
            // values, whose sign carries the order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Integer.compare(this.getXValue(), a.getXValue());
            } else {
                return this.timeFlag - a.getXValue();
            }
        }

        @Override
        public int compareY(AbstractData a) {
            // Float.compare orders NaN above every other value and -0.0 below 0.0, unlike the
            // plain < and > tests used in the ranking beans.
            return Float.compare(this.getYValue(), a.getYValue());
        }

        @Override
        public int compareSecValue(AbstractData o) {
            return 0;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }

        @Override
        public boolean isRedo() {
            // Only the exact value 1 marks a redo; 0 or any other number reads as not redone.
            return redo == 1;
        }


    }

}

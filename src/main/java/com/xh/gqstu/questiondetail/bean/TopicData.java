/*
 * Holds one topic's state: its ids, type and state codes, help and revision flags, time used,
 * listening fields, image URLs and local paths for the original and revised work, and the
 * per-number EmptyData results. Results are kept in two collections keyed by EmptyData.getNum(): a
 * SparseArray and a Map. putResult writes to both, while putResultMap and setResultMap touch only
 * the map, so the two can hold different entries. Both collections stay null until the first put
 * or set, so callers must null-check the getters.
 */
package com.xh.gqstu.questiondetail.bean;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class TopicData {
    /**
     * String fields default to "" so their getters return a non-null value unless a setter passes
     * null; correctPathStr and revisePathStr have no default and start as null.
     */
    private String topicId = "";
    private int proof;
    private String studentWorkId = "";
    private int topicState;
    private boolean selfRevise = false;
    private boolean revised = false;
    private boolean help = false;
    /**
     * The time used stays 0 until setUseTime is called; getUseTime returns it unchanged.
     */
    private long useTime = 0;
    private String url = "";
    private String path = "";
    private String correctPathStr;
    private String reviseUrl = "";
    private String revisePath = "";
    private String revisePathStr ;//用于存放改错图片的地址
    private EmptyData stemResult;//题干结果
    private EmptyData reviseResult;//改正结果

    /**
     * isHelp and getHelp both read the same help field, so either getter can be used.
     */
    public boolean isHelp() {
        return help;
    }

    public EmptyData getStemResult() {
        return stemResult;
    }

    public void setStemResult(EmptyData stemResult) {
        this.stemResult = stemResult;
    }

    public EmptyData getReviseResult() {
        return reviseResult;
    }

    public void setReviseResult(EmptyData reviseResult) {
        this.reviseResult = reviseResult;
    }

    /**
     * Keyed by EmptyData.getNum(), and filled only through putResult or replaced whole through
     * setResults.
     */
    private SparseArray<EmptyData> results;
    /**
     * Keyed the same way as results, but also filled by putResultMap, so it can hold numbers that
     * results lacks.
     */
    private Map<Integer, EmptyData> resultMap;

    //题型
    private int topicType;
    private String listenTime;//播放听力时间
    private int listenExplain;//是否有听力解析
    private int lectureState;//是否已经开始讲解

    public Map<Integer, EmptyData> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<Integer, EmptyData> resultMap) {
        this.resultMap = resultMap;
    }

    public SparseArray<EmptyData> getResults() {
        return results;
    }

    public void setResults(SparseArray<EmptyData> results) {
        this.results = results;
    }

    /**
     * A null argument is ignored. Otherwise the same EmptyData object goes into both collections
     * under its num, and each collection is created on first use. A second result with the same
     * num replaces the earlier one in both, so a topic keeps at most one result per num.
     */
    public void putResult(EmptyData data) {
        if (data == null) return;
        if (results == null)
            results = new SparseArray<>();
        results.put(data.getNum(), data);
        if (resultMap == null)
            resultMap = new HashMap<>();
        resultMap.put(data.getNum(), data);
    }

    /**
     * Writes only to resultMap, creating it if needed, so getResults will not show this entry. A
     * null argument is ignored.
     */
    public void putResultMap(EmptyData data) {
        if (data == null) return;
        if (resultMap == null)
            resultMap = new HashMap<>();
        resultMap.put(data.getNum(), data);
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }


    public boolean getHelp() {
        return help;
    }

    public void setHelp(boolean help) {
        this.help = help;
    }

    public int getListenExplain() {
        return listenExplain;
    }

    public void setListenExplain(int listenExplain) {
        this.listenExplain = listenExplain;
    }

    public int getLectureState() {
        return lectureState;
    }

    public void setLectureState(int lectureState) {
        this.lectureState = lectureState;
    }

    /**
     * getSelfRevise and isSelfRevise both return the same field.
     */
    public boolean getSelfRevise() {
        return selfRevise;
    }

    public void setSelfRevise(boolean selfRevise) {
        this.selfRevise = selfRevise;
    }

    /**
     * isRevised and getRevised both return the same revised flag.
     */
    public boolean isRevised() {
        return revised;
    }

    public void setRevised(boolean revised) {
        this.revised = revised;
    }


    public String getListenTime() {
        return listenTime;
    }

    public void setListenTime(String listenTime) {
        this.listenTime = listenTime;
    }




    public void setStudentWorkId(String studentWorkId) {
        this.studentWorkId = studentWorkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }



    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }


public boolean getRevised() {
        return revised;
    }
    public String getReviseUrl() {
        return reviseUrl;
    }

    public void setReviseUrl(String reviseUrl) {
        this.reviseUrl = reviseUrl;
    }

    public String getRevisePath() {
        return revisePath;
    }

    public void setRevisePath(String revisePath) {
        this.revisePath = revisePath;
    }

    public String getCorrectPathStr() {
        return correctPathStr;
    }

    public void setCorrectPathStr(String correctPathStr) {
        this.correctPathStr = correctPathStr;
    }

    public String getRevisePathStr() {
        return revisePathStr;
    }

    public void setRevisePathStr(String revisePathStr) {
        this.revisePathStr = revisePathStr;
    }

    public int getProof() {
        return proof;
    }

    public void setProof(int proof) {
        this.proof = proof;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getStudentWorkId() {
        return studentWorkId;
    }

    public boolean isSelfRevise() {
        return selfRevise;
    }

    public int getTopicState() {
        return topicState;
    }

    public void setTopicState(int topicState) {
        this.topicState = topicState;
    }

    public long getUseTime() {
        return useTime;
    }
}

/*
 * Plain serializable holder for one paper's display data: button text, background and cover
 * images, title, brief, a usage count and several int codes. The fields are only read and written
 * through getters and setters. Most int codes start at 0, topicNum starts at 1, and id is an
 * Integer, so it can stay null when no id is given.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class PaperBean implements Serializable {
    private String bgBtn;//活动按钮名称，如果为空不展示按钮或按钮默认为 我要做
    private String bgImg;//背景图(专题)
    private String brief;//简述
    private String coverImg;//封面
    private int hasAnalysis = 0;//0为答对不数据，1为同意弹窗展示有解析
    private int isStandard = 0;//0正常展示，1提示没有答案+全网热情期待,3无处理
    /**
     * This is the only boxed number here, so an unset id reads as null, not 0, and unboxing it
     * unchecked throws.
     */
    private Integer id;
    /**
     * Kept as a String, so the count is shown as given and is never parsed or checked.
     */
    private String showUseCnt;//答题数量
    private String title;//标题
    /**
     * Starts at 1, so a paper with no count set still reports one topic.
     */
    private int topicNum = 1;//题目数量
    private int type = 0;//类型0正常1英语模式2兴趣性格
    private int typeId = 0;//类型0默认1练短点2练长点3冲刺篇
    /**
     * Starts at 0 like typeId and is only stored and returned.
     */
    private int subTypeId = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBgBtn() {
        return bgBtn;
    }

    public void setBgBtn(String bgBtn) {
        this.bgBtn = bgBtn;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getHasAnalysis() {
        return hasAnalysis;
    }

    public void setHasAnalysis(int hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }

    public int getIsStandard() {
        return isStandard;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public String getShowUseCnt() {
        return showUseCnt;
    }

    public void setShowUseCnt(String showUseCnt) {
        this.showUseCnt = showUseCnt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }
}

package com.quarevo.quce8.enums;

/**
 * Reordering the constants changes ordinal() and the order of values().
 */
public enum RecmdTopicOperType {
    //NOINTEREST: 不感兴趣
    //DETAIL: 来看详情
    //OFFICIAL:看官方答案
    //ANSWER: 去回答
    //THUMB: 点赞
    //COLLECT: 收藏
    //FOLLOW: 关注

    NOINTEREST,DETAIL,OFFICIAL,ANSWER, THUMB, COLLECT,FOLLOW
}

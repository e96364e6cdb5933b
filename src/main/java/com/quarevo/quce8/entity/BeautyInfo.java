/*
 * Turns numeric attribute codes for one picture into display text: each int setter stores a phrase
 * picked from fixed tables instead of the number. setAge also derives fitness, and setGender reads
 * the age and beauty fields to choose a title, a keyword and an exceedPercent. So setAge and
 * setBeauty must run before setGender, or their zero defaults are used. Getters only hand back the
 * stored values, and the phrase fields stay null until their setter runs.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class BeautyInfo implements Serializable {

    private String picUrl;
    private int age;
    /**
     * Starts at the under-30 label, which matches the default age of 0, so fitness agrees with age
     * even before setAge is called.
     */
    private String fitness = "健康";
    private String gender;
    private int beauty;
    private String beautyKeyword;
    private int exceedPercent;
    private String expression;
    private String hat;
    private String mask;
    private String glass;


    public BeautyInfo() {
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
        // The cut is strict: age 29 gives "健康" and age 30 gives "亚健康".
        if (age < 30) {
            fitness = "健康";
        } else {
            fitness = "亚健康";
        }
    }

    public String getFitness() {
        return fitness;
    }

    public String getGender() {
        return gender;
    }

    // Derives the title from age and the keyword and percentile from beauty; call after setAge and setBeauty
    public void setGender(int gender) {
        // Code 0 branch. Age and beauty bounds are inclusive upper limits tested in order. Age 25
        // fails 10 and 20 and lands on "小姐姐". Beauty 62 fails 50, 55 and 60 and gives "宝藏女孩" with
        // 75. Beauty above 85 matches no tier and keeps the starting "yyds" and 98.
        if (gender == 0) {
            String type = "yyds";
            // This local shadows the field; the field only changes at the assignment after the
            // beauty tiers.
            int exceedPercent = 98;
            if (age <= 10) {
                this.gender = "萝莉";
            } else if (age <= 20) {
                this.gender = "妹纸";
            } else if (age <= 30) {
                this.gender = "小姐姐";
            } else if (age <= 40) {
                this.gender = "御姐";
            } else if (age <= 60) {
                this.gender = "小阿姨";
            } else if (age <= 70) {
                this.gender = "太后";
            } else {
                this.gender = "老佛爷";
            }

            if (beauty <= 50) {
                type = "女汉子";
                exceedPercent = 50;
            } else if (beauty <= 55) {
                type = "傻白甜";
                exceedPercent = 56;
            } else if (beauty <= 60) {
                type = "软妹子";
                exceedPercent = 63;
            } else if (beauty <= 65) {
                type = "宝藏女孩";
                exceedPercent = 75;
            } else if (beauty <= 70) {
                type = "公主女仆";
                exceedPercent = 82;
            } else if (beauty <= 80) {
                type = "爱豆";
                exceedPercent = 89;
            } else if (beauty <= 85) {
                type = "极品尤物";
                exceedPercent = 94;
            }
            this.beautyKeyword = type;
            this.exceedPercent = exceedPercent;
        } else if (gender == 1) {
            String type = "yyds";
            int exceedPercent = 98;
            if (age <= 10) {
                this.gender = "小正太";
            } else if (age <= 20) {
                this.gender = "舞象少年";
            } else if (age <= 30) {
                this.gender = "弱冠青年";
            } else if (age <= 40) {
                this.gender = "而立中年";
            } else if (age <= 50) {
                this.gender = "不惑大叔";
            } else if (age <= 70) {
                this.gender = "知命老爷";
            } else {
                this.gender = "年逾古稀";
            }
            if (beauty <= 55) {
                type = "天然呆";
                exceedPercent = 45;
            } else if (beauty <= 60) {
                type = "冷都男";
                exceedPercent = 59;
            } else if (beauty <= 65) {
                type = "宝藏男孩";
                exceedPercent = 78;
            } else if (beauty <= 70) {
                type = "玉树临风";
                exceedPercent = 86;
            } else if (beauty <= 80) {
                type = "颜如冠玉";
                exceedPercent = 92;
            } else if (beauty <= 85) {
                type = "天王巨星";
                exceedPercent = 95;
            }
            this.beautyKeyword = type;
            this.exceedPercent = exceedPercent;
        } else {
            this.gender = "你猜";
            this.beautyKeyword = "";
            this.exceedPercent = 0;
        }
    }

    public int getBeauty() {
        return beauty;
    }

    public void setBeauty(int beauty) {
        this.beauty = beauty;
    }

    public String getBeautyKeyword() {
        return beautyKeyword;
    }

    public int getExceedPercent() {
        return exceedPercent;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Only 0 maps to "不苟言笑"; every other value maps to "满面春风".
     */
    public void setExpression(int expression) {
        if (expression == 0) {
            this.expression = "不苟言笑";
        } else {
            this.expression = "满面春风";
        }
    }

    public String getHat() {
        return hat;
    }

    /**
     * 0 stores an empty string rather than null. The other phrase ends in a full-width comma.
     */
    public void setHat(int hat) {
        if (hat == 0) {
            this.hat = "";
        } else {
            this.hat = "帽子很Fashion，";
        }
    }

    public String getMask() {
        return mask;
    }

    /**
     * Codes 0, 1 and 2 each have a phrase; any other code stores an empty string.
     */
    public void setMask(int mask) {
        if (mask == 0) {
            this.mask = "疫情好好戴口罩";
        } else if (mask == 1) {
            this.mask = "口罩真好看";
        } else if (mask == 2) {
            this.mask = "口罩好像带歪了";
        } else {
            this.mask = "";
        }
    }

    public String getGlass() {
        return glass;
    }

    /**
     * Unlike setMask, an unknown code still yields a phrase: 3 and -1 both give "耳聪目明".
     */
    public void setGlass(int glass) {
        if (glass == 0) {
            this.glass = "视力很棒";
        } else if (glass == 1) {
            this.glass = "眼镜真好看";
        } else if (glass == 2) {
            this.glass = "墨镜很潮";
        } else {
            this.glass = "耳聪目明";
        }
    }
}

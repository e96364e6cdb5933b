/*
 * Holds the result of an upgrade check: a Boolean flag and a NewInfo with details of the offered
 * build. NewInfo carries version and platform strings, two int flags, a brief and a package URL,
 * all set through plain setters. Both outer fields are null until set. Because getUpgrade returns
 * a Boolean, unboxing it unchecked throws a NullPointerException when no value was set.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    private Boolean upgrade;
    private NewInfo newInfo;

    public Boolean getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Boolean upgrade) {
        this.upgrade = upgrade;
    }

    public NewInfo getNewInfo() {
        return newInfo;
    }

    public void setNewInfo(NewInfo newInfo) {
        this.newInfo = newInfo;
    }

    /**
     * Static nested, so it can be built and filled without an UpgradeInfo instance.
     */
    public static class NewInfo {

        private String appVersion;
        private String platform;
        /**
         * Both int flags default to 0 when absent, so a missing value and a zero look the same.
         */
        private int isEnable;
        private int isForceUpgrade;
        private String upgradeBrief;
        private String packageUrl;

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getIsEnable() {
            return isEnable;
        }

        public void setIsEnable(int isEnable) {
            this.isEnable = isEnable;
        }

        public int getIsForceUpgrade() {
            return isForceUpgrade;
        }

        public void setIsForceUpgrade(int isForceUpgrade) {
            this.isForceUpgrade = isForceUpgrade;
        }

        public String getUpgradeBrief() {
            return upgradeBrief;
        }

        public void setUpgradeBrief(String upgradeBrief) {
            this.upgradeBrief = upgradeBrief;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public void setPackageUrl(String packageUrl) {
            this.packageUrl = packageUrl;
        }
    }
}

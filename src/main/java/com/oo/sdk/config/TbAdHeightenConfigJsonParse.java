/*
 * Holds the ad configuration returned for a game as a plain bean, and binds it as the payload type
 * of BaseJsonParse so that parser can produce a TbAdHeightenConfig. The nested class only stores
 * values: it has no logic, validation or defaults, so every field stays null until a setter or
 * mapper fills it, and callers must null-check before unboxing any Integer. Fields come in paired
 * groups: cool times and some switches are split into shieldCity and noShieldCity forms, and
 * weights are split into meta and tt forms. Each weight group has one entry per ad kind: timing
 * video, no-timing video, rewardad, splash, banner and insert.
 */
package com.oo.sdk.config;

import com.zalbetia.gem.core.utils.net.BaseJsonParse;

/**
 * 配置返回数据结构体
 */
public class TbAdHeightenConfigJsonParse extends BaseJsonParse<TbAdHeightenConfigJsonParse.TbAdHeightenConfig>  {

    /**
     * Static nested, so it can be created without a TbAdHeightenConfigJsonParse instance. It is
     * the type argument named in the extends clause above.
     */
    public static class TbAdHeightenConfig {
        private static final Long serialVersionUID = 1L;
        private Integer gameId;
        private String gameName;
        /**
         * Kept as raw text. No code here turns it into a boolean or a list, so its accepted format
         * is decided entirely by whatever reads it.
         */
        private String cityShield;
        /**
         * A String rather than a boolean, so any value, including null, is stored as given and
         * interpreted elsewhere.
         */
        private String isDebug;
        /**
         * The four cool time fields cover every combination of two splits: shieldCity or
         * noShieldCity, crossed with TimingVideo or NoTimingVideo. Their unit is not fixed by this
         * class.
         */
        private Integer shieldCityTimingVideoCoolTime;
        private Integer noShieldCityTimingVideoCoolTime;
        private Integer shieldCityNoTimingVideoCoolTime;
        private Integer noShieldCityNoTimingVideoCoolTime;
        /**
         * Fullscreen and timing switches exist in both shieldCity and noShieldCity forms, unlike
         * the per-kind switches below, which have a single value each.
         */
        private String shieldCityFullscreenSwitch;
        private String noShieldCityFullscreenSwitch;
        private String shieldCityTimingSwitch;
        private String noShieldCityTimingSwitch;
        /**
         * One on/off text value per ad kind, with no city split. The same four kinds reappear in
         * the meta and tt weight groups.
         */
        private String rewardadSwitch;
        private String splashSwitch;
        private String bannerSwitch;
        private String insertSwitch;
        /**
         * Meta weights, one per ad kind. Nothing here checks their range, sign or total, so they
         * need not sum to any fixed number.
         */
        private Integer metaTimingVideoWeight;
        private Integer metaNoTimingVideoWeight;
        private Integer metaRewardadWeight;
        private Integer metaSplashWeight;
        private Integer metaBannerWeight;
        private Integer metaInsertWeight;
        /**
         * Tt weights list the same six ad kinds in the same order as the meta group. Keep both
         * groups aligned when adding or removing a kind.
         */
        private Integer ttTimingVideoWeight;
        private Integer ttNoTimingVideoWeight;
        private Integer ttRewardadWeight;
        private Integer ttSplashWeight;
        private Integer ttBannerWeight;
        private Integer ttInsertWeight;

        public static Long getSerialVersionUID() {
            return serialVersionUID;
        }

        /**
         * Getters return the stored reference unchanged. Integer getters return null when the
         * value was never set, and unboxing that null into an int throws NullPointerException.
         */
        public Integer getGameId() {
            return gameId;
        }

        /**
         * Setters store the argument without checks, so null, negative or duplicate-looking values
         * are all accepted as is.
         */
        public void setGameId(Integer gameId) {
            this.gameId = gameId;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getCityShield() {
            return cityShield;
        }

        public void setCityShield(String cityShield) {
            this.cityShield = cityShield;
        }

        public String getIsDebug() {
            return isDebug;
        }

        public void setIsDebug(String isDebug) {
            this.isDebug = isDebug;
        }

        /**
         * May return null if the config carried no value for this combination. Unboxing it
         * directly into an int fails at that point.
         */
        public Integer getShieldCityTimingVideoCoolTime() {
            return shieldCityTimingVideoCoolTime;
        }

        public void setShieldCityTimingVideoCoolTime(Integer shieldCityTimingVideoCoolTime) {
            this.shieldCityTimingVideoCoolTime = shieldCityTimingVideoCoolTime;
        }

        public Integer getNoShieldCityTimingVideoCoolTime() {
            return noShieldCityTimingVideoCoolTime;
        }

        public void setNoShieldCityTimingVideoCoolTime(Integer noShieldCityTimingVideoCoolTime) {
            this.noShieldCityTimingVideoCoolTime = noShieldCityTimingVideoCoolTime;
        }

        public Integer getShieldCityNoTimingVideoCoolTime() {
            return shieldCityNoTimingVideoCoolTime;
        }

        public void setShieldCityNoTimingVideoCoolTime(Integer shieldCityNoTimingVideoCoolTime) {
            this.shieldCityNoTimingVideoCoolTime = shieldCityNoTimingVideoCoolTime;
        }

        public Integer getNoShieldCityNoTimingVideoCoolTime() {
            return noShieldCityNoTimingVideoCoolTime;
        }

        public void setNoShieldCityNoTimingVideoCoolTime(Integer noShieldCityNoTimingVideoCoolTime) {
            this.noShieldCityNoTimingVideoCoolTime = noShieldCityNoTimingVideoCoolTime;
        }

        /**
         * Returns the raw switch text. Compare it with equals, not ==, since strings built from
         * parsed input are distinct objects.
         */
        public String getShieldCityFullscreenSwitch() {
            return shieldCityFullscreenSwitch;
        }

        public void setShieldCityFullscreenSwitch(String shieldCityFullscreenSwitch) {
            this.shieldCityFullscreenSwitch = shieldCityFullscreenSwitch;
        }

        public String getNoShieldCityFullscreenSwitch() {
            return noShieldCityFullscreenSwitch;
        }

        public void setNoShieldCityFullscreenSwitch(String noShieldCityFullscreenSwitch) {
            this.noShieldCityFullscreenSwitch = noShieldCityFullscreenSwitch;
        }

        public String getShieldCityTimingSwitch() {
            return shieldCityTimingSwitch;
        }

        public void setShieldCityTimingSwitch(String shieldCityTimingSwitch) {
            this.shieldCityTimingSwitch = shieldCityTimingSwitch;
        }

        public String getNoShieldCityTimingSwitch() {
            return noShieldCityTimingSwitch;
        }

        public void setNoShieldCityTimingSwitch(String noShieldCityTimingSwitch) {
            this.noShieldCityTimingSwitch = noShieldCityTimingSwitch;
        }

        public String getRewardadSwitch() {
            return rewardadSwitch;
        }

        public void setRewardadSwitch(String rewardadSwitch) {
            this.rewardadSwitch = rewardadSwitch;
        }

        public String getSplashSwitch() {
            return splashSwitch;
        }

        public void setSplashSwitch(String splashSwitch) {
            this.splashSwitch = splashSwitch;
        }

        public String getBannerSwitch() {
            return bannerSwitch;
        }

        public void setBannerSwitch(String bannerSwitch) {
            this.bannerSwitch = bannerSwitch;
        }

        public String getInsertSwitch() {
            return insertSwitch;
        }

        public void setInsertSwitch(String insertSwitch) {
            this.insertSwitch = insertSwitch;
        }

        /**
         * Weight getters return the stored value untouched. Nothing here normalises or defaults
         * them.
         */
        public Integer getMetaTimingVideoWeight() {
            return metaTimingVideoWeight;
        }

        public void setMetaTimingVideoWeight(Integer metaTimingVideoWeight) {
            this.metaTimingVideoWeight = metaTimingVideoWeight;
        }

        public Integer getMetaNoTimingVideoWeight() {
            return metaNoTimingVideoWeight;
        }

        public void setMetaNoTimingVideoWeight(Integer metaNoTimingVideoWeight) {
            this.metaNoTimingVideoWeight = metaNoTimingVideoWeight;
        }

        public Integer getMetaRewardadWeight() {
            return metaRewardadWeight;
        }

        public void setMetaRewardadWeight(Integer metaRewardadWeight) {
            this.metaRewardadWeight = metaRewardadWeight;
        }

        public Integer getMetaSplashWeight() {
            return metaSplashWeight;
        }

        public void setMetaSplashWeight(Integer metaSplashWeight) {
            this.metaSplashWeight = metaSplashWeight;
        }

        public Integer getMetaBannerWeight() {
            return metaBannerWeight;
        }

        public void setMetaBannerWeight(Integer metaBannerWeight) {
            this.metaBannerWeight = metaBannerWeight;
        }

        public Integer getMetaInsertWeight() {
            return metaInsertWeight;
        }

        public void setMetaInsertWeight(Integer metaInsertWeight) {
            this.metaInsertWeight = metaInsertWeight;
        }

        /**
         * Same behaviour as the meta weight getters: the raw Integer is returned, or null if it
         * was never set.
         */
        public Integer getTtTimingVideoWeight() {
            return ttTimingVideoWeight;
        }

        public void setTtTimingVideoWeight(Integer ttTimingVideoWeight) {
            this.ttTimingVideoWeight = ttTimingVideoWeight;
        }

        public Integer getTtNoTimingVideoWeight() {
            return ttNoTimingVideoWeight;
        }

        public void setTtNoTimingVideoWeight(Integer ttNoTimingVideoWeight) {
            this.ttNoTimingVideoWeight = ttNoTimingVideoWeight;
        }

        public Integer getTtRewardadWeight() {
            return ttRewardadWeight;
        }

        public void setTtRewardadWeight(Integer ttRewardadWeight) {
            this.ttRewardadWeight = ttRewardadWeight;
        }

        public Integer getTtSplashWeight() {
            return ttSplashWeight;
        }

        public void setTtSplashWeight(Integer ttSplashWeight) {
            this.ttSplashWeight = ttSplashWeight;
        }

        public Integer getTtBannerWeight() {
            return ttBannerWeight;
        }

        public void setTtBannerWeight(Integer ttBannerWeight) {
            this.ttBannerWeight = ttBannerWeight;
        }

        public Integer getTtInsertWeight() {
            return ttInsertWeight;
        }

        /**
         * Like every setter here, it overwrites the previous value, so a later set wins.
         */
        public void setTtInsertWeight(Integer ttInsertWeight) {
            this.ttInsertWeight = ttInsertWeight;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and numbers printed bare, so a null shows
            // differently by type. For example, a null gameName prints as gameName='null', while a
            // null gameId prints as gameId=null.
            return "TbAdHeightenConfigJson{" +
                    "gameId=" + gameId +
                    ", gameName='" + gameName + '\'' +
                    ", cityShield='" + cityShield + '\'' +
                    ", isDebug='" + isDebug + '\'' +
                    ", shieldCityTimingVideoCoolTime=" + shieldCityTimingVideoCoolTime +
                    ", noShieldCityTimingVideoCoolTime=" + noShieldCityTimingVideoCoolTime +
                    ", shieldCityNoTimingVideoCoolTime=" + shieldCityNoTimingVideoCoolTime +
                    ", noShieldCityNoTimingVideoCoolTime=" + noShieldCityNoTimingVideoCoolTime +
                    ", shieldCityFullscreenSwitch='" + shieldCityFullscreenSwitch + '\'' +
                    ", noShieldCityFullscreenSwitch='" + noShieldCityFullscreenSwitch + '\'' +
                    ", shieldCityTimingSwitch='" + shieldCityTimingSwitch + '\'' +
                    ", noShieldCityTimingSwitch='" + noShieldCityTimingSwitch + '\'' +
                    ", rewardadSwitch='" + rewardadSwitch + '\'' +
                    ", splashSwitch='" + splashSwitch + '\'' +
                    ", bannerSwitch='" + bannerSwitch + '\'' +
                    ", insertSwitch='" + insertSwitch + '\'' +
                    ", metaTimingVideoWeight=" + metaTimingVideoWeight +
                    ", metaNoTimingVideoWeight=" + metaNoTimingVideoWeight +
                    ", metaRewardadWeight=" + metaRewardadWeight +
                    ", metaSplashWeight=" + metaSplashWeight +
                    ", metaBannerWeight=" + metaBannerWeight +
                    ", metaInsertWeight=" + metaInsertWeight +
                    ", ttTimingVideoWeight=" + ttTimingVideoWeight +
                    ", ttNoTimingVideoWeight=" + ttNoTimingVideoWeight +
                    ", ttRewardadWeight=" + ttRewardadWeight +
                    ", ttSplashWeight=" + ttSplashWeight +
                    ", ttBannerWeight=" + ttBannerWeight +
                    ", ttInsertWeight=" + ttInsertWeight +
                    '}';
        }
    }
}

/*
 * Holds configuration values as public fields with no behaviour of its own, so any field that is
 * left unset keeps the initial value shown here, such as a splash of 5, an interstitial count of 2
 * and all three interstitial type bits.
 */
package com.calvolio.ad.json;

public class AppInfo {
    public String share_title;
    public String share_text;
    public int splash = 5;
    public String[] tags;
    public AdInfo[] ads;

    public int banner_on;
    public int banner_ds = 0;
    public int interstitial_span;
    public int interstitial_on;
    public int interstitial_ds = 0;

    //插屏加权随机算法
    public static final int WEIGHT_STRATEGY_RANDOM = 0;// 加权随机
    public static final int WEIGHT_STRATEGY_SORT = 1;// 加权后排序
    public static final int WEIGHT_STRATEGY_RANDOM_NODOWN = 2;// 加权随机，尽量不重复

    // 插屏加权随机算法选择（填入相应值：0随机；1结合排序；2尽量不重复随机），该值可不填，默认为2
    public int interstitial_ws = WEIGHT_STRATEGY_RANDOM_NODOWN;

    public static final int INTERSTITIAL_DISPLAY_COUNT = 2; //每次显示插屏广告的个数
    public int interstitial_count = INTERSTITIAL_DISPLAY_COUNT;

    /**
     * Each type flag is a distinct power of two, so one int can hold any combination of them and
     * is tested bit by bit.
     */
    public static final int INTERSTITIAL_FULLSCREEN = 1; //全屏
    public static final int INTERSTITIAL_CHARTBOOST = 1<<1; //chartboost
    public static final int INTERSTITIAL_ADMOB = 1<<2; //Google admob
    /**
     * With all three flags ORed together, the default value is 1 | 2 | 4 = 7.
     */
    public int interstitial_type = INTERSTITIAL_CHARTBOOST | INTERSTITIAL_ADMOB | INTERSTITIAL_FULLSCREEN; //默认全部支持

    public int vedio_span;
    public int vedio_on;
    public int splash_on;
    public int push_on;
    public int op_show = 3;
    public int back_key = 1;
    public String tjAppid;
    public int tjStatus;
    public String tjUrl;
    public String fipUrl;
    public int fbActivate = 0;
    public int xmediaActiveate = 0;
    public int fversion = 0;

    public int admobNativeInstallFirst = 0;
}

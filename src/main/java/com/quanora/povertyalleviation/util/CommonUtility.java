package com.quanora.povertyalleviation.util;

import java.io.File;

//网络连接的设置
public class CommonUtility {
    /**
     * 与服务器进行连接的处理结果
     */
    public static final int SERVEROK1 = 101;
    /**
     * The codes 101 to 106 sit apart from 99 and from the upload codes 199 to 208. Keep every code
     * distinct so a receiver can tell them apart.
     */
    public static final int SERVEROK2 = 102;
    public static final int SERVEROK3 = 103;
    public static final int SERVEROK4 = 104;
    public static final int SERVEROK5 = 105;
    public static final int SERVEROK6 = 106;

    public static final int SERVEROKFailure = 99;
    //更新相关的静态变量
    public static final String SERVERURLUPDATA = "api.ashx?action=GetSystemSetting";
    /**
     * SERVERURL1 to SERVERURL7 and SERVERURLUPDATA are relative and must be prefixed with this
     * base. SERVERURLIMAGE already includes it, and SERVERURLWEATHER is absolute and must not get
     * it. SERVERURL4 and SERVERURL6 hold the same action as separate constants, so editing one
     * leaves the other unchanged. The system property povertyalleviation.server overrides the address.
     */
    public static final String SERVERURL = System.getProperty("povertyalleviation.server", "http://203.0.113.10:8001/");//服务器地址
    //请求url  查询县区
    public static final String SERVERURL1 = "api.ashx?action=GetCityArea";
    //基础网络请求
    public static final String SERVERURL2 = "api.ashx?action=GetApplicationStart";
    //通知
    public static final String SERVERURL3 = "api.ashx?action=GetNotification";
    //统计数据获取
    public static final String SERVERURL4 = "api.ashx?action=GetStatisticAnalyze";
    //新闻
    public static final String SERVERURL5 = "api.ashx?action=GetNews";
    //扶贫统计请求
    public static final String SERVERURL6 = "api.ashx?action=GetStatisticAnalyze";
    //保存用户信息
    public static final String SERVERURL7 = "api.ashx?action=SaveUserInfo";
    //天气
    public static final String SERVERURLWEATHER = "http://api.map.baidu.com/telematics/v3/weather";

    //上传文件
    public static final String SERVERURLIMAGE = SERVERURL + "api.ashx?action=UploadFile";
    //文件上传地址
    public static final String UPLOADINGURL = "/ers/appupload";
    /**
     * The upload codes run from 199 to 208, and UPLOADINGOK is 200.
     */
    public static final int UPLOADING = 199;
    public static final int UPLOADINGOK = 200;   //服务器上传成功
    public static final int UPLOADING1 = 201;
    public static final int UPLOADING2 = 202;
    public static final int UPLOADING3 = 203;
    public static final int UPLOADING4 = 204;
    public static final int UPLOADING5 = 205;
    public static final int UPLOADING6 = 206;
    public static final int UPLOADING7 = 207;
    public static final int UPLOADINGERROR = 208;

    public static final int COUNTUPLOAD = 1;

    //数据上传路径
    public final static String DataUploadFile = "PovertyAlleviationFile" + File.separator + "UploadFile";

}

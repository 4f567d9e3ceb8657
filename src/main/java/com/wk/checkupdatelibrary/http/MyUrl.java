package com.wk.checkupdatelibrary.http;

/**
 * The update service, over HTTPS, as its answer names the package to install. GET
 * UPDATE?platform=&appid=&ver= answers {update, forceUpdate, url, ver, desc}.
 * The system property "checkupdate.url" points it elsewhere (tests: the stand-in server).
 */
public class MyUrl {
    public static String UPDATE = System.getProperty("checkupdate.url", "https://api.example/yizhengqian/checkUpdate");
}

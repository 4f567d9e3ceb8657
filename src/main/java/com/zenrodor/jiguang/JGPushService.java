/*
 * Declares an empty subclass of JPush's JCommonService that adds no behaviour.
 */
package com.zenrodor.jiguang;

import cn.jpush.android.service.JCommonService;

public class JGPushService extends JCommonService {
}

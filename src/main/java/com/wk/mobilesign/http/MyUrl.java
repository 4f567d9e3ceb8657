/*
 * Holds the server endpoint URLs as static strings, built by plain concatenation when the class is
 * initialized. Two bases come from system properties with built-in defaults. The v1 and v2
 * interface roots are appended to the first base, and each endpoint path is appended to one of
 * those roots or to the second base. Every string is computed once, in declaration order, so a
 * property must be set before MyUrl is first used. Reassigning a base field later leaves every
 * derived URL unchanged.
 */
package com.wk.mobilesign.http;

/**
 * All fields are public, static and non-final, so any code may overwrite a single endpoint, and
 * nothing recomputes the others.
 */
public class MyUrl {

	/**
	 * 服务器
	 */
	// the setting "api.url" points the vendor API elsewhere
	public static String BaseIP = System.getProperty("api.url", "http://api.example:84/yizhengqian/");

	// the setting "online.url" points the certificate authority (OnlineEnroll) and its shop elsewhere
	public static String ONLINE_URL = System.getProperty("online.url", "http://online.example:9001/service/interface/");

	/**接口域名 */
	/*v1*/
	public static String BaseUrl = BaseIP + "interface/v1/";
	/**
	 * Concatenation adds no separator, so each base must end with a slash: a base of X/ yields
	 * X/interface/v1/codes here.
	 */
	public static String CODES = BaseUrl + "codes";// 获取短信验证码
	public static String GETMAILCODES = BaseUrl+"getMailCodes";//获取邮件验证码
	public static String REGUSER = BaseUrl + "regUser"; //注册
	public static String REGCOMPANY = BaseUrl + "regCompany";//注册:企业
	public static String LOGIN = BaseUrl + "login";//登录
	public static String LOGINPASSCODE = BaseUrl + "autologin";//登录(返回 passcode)
	public static String VERIFYCODE = BaseUrl+"verifyCode";//修改号码验证短信验证码
	public static String FINDBACKPWD = BaseUrl+"findBackPwd";//忘记密码
	public static String UPDATEUSER = BaseUrl+"updateUser";//修改手机号码
	public static String GETUSERINFO = BaseUrl+"user/getUserInfo";//获取当前登录用户信息
	public static String BINDINGCERTCN = BaseUrl+"bindingCertCn";//绑定证书认证码
	public static String checkPassCode = BaseUrl+"checkPassCode";//校验passcode是否过期
	public static String BINDINGCERTCNBYPASSCODE = BaseUrl+"bindingCertCnByPassCode";//更新手机绑定证书唯一标示并改变证书密码
	public static String ADDLOG = BaseUrl + "addLog";//添加app使用日志
	public static String GETLOGLIST = BaseUrl + "getLogList";//获取app使用日志

	// 印章授权
	public static String GETSEALDETAILLIST = BaseUrl+"mseal/getSealDetailList";//获取个人印章列表
	public static String GETSEALDETAILBYUSER = BaseUrl+"mseal/getSealDetailByUser";//获取申请授权印章列表
	public static String GETSEALDETAILBYCERTCN = BaseUrl+"mseal/getSealDetailByCertCn";//获取授权印章列表
	public static String SAVESEALAUTHLOG = BaseUrl+"mseal/saveSealAuthLog";//保存授权印章列表
	public static String GETSEALAUTH = BaseUrl + "mseal/getSealAuth";//获取印章授权(用户名+受权人) cn+fCn
	public static String GETSEALAUTH1 = BaseUrl + "mseal/getSealAuth1";//获取印章授权(用户名+身份证号) cn+idCard
	public static String GETSEALAUTH2 = BaseUrl + "mseal/getSealAuth2";//获取印章授权限制 snfilter
	// 印章授权 新增
	public static String GETVALIDAUTHSEAL = BaseUrl+"mseal/getValidAuthSeal"; //获取授权印章列表
	public static String SEALAUTH = BaseUrl+"mseal/sealAuth"; //授权转盖
	public static String GETSEALUSERECORD = BaseUrl+"mseal/getSealUseRecord"; //印章使用记录管理
	public static String GETCONTEXTPERSON = BaseUrl+"mseal/getContextPerson"; //获取印章授权企业联系人信息
	/**
	 * Some mseal paths end in .do; the suffix is part of the string that callers such as
	 * OkHttpUtils use unchanged as the request URL.
	 */
	public static String SAVESEAL = BaseUrl+"mseal/saveSeal.do"; //保存印章
	public static String GETMYSEALAUTH = BaseUrl+"mseal/getMySealAuth.do"; //获取我的印章授权
	public static String GETSEALAUTHLOG = BaseUrl+"mseal/getSealAuthLog.do"; //获取印章授权记录
	public static String CHANGEPWD = BaseUrl+"users"; //修改用户密码
	public static String UPDATEPIN = BaseUrl+"updatePin"; //修改PIN码
	public static String UPDATESEALAUTHSTATUS = BaseUrl+"mseal/updateSealAuthStatus"; //更新印章授权状态
	public static String GETCERTCNBYPHONE = BaseUrl+"mseal/getCertCNByPhone"; //根据手机号获取用户信息
	public static String GETLOGINCERTCN = BaseUrl+"mseal/getLoginCertCN"; //获取登录认证码
	public static String UPDATECERTB64 = BaseUrl+"updateCertb64"; //更新证书信息
	public static String BINDINGRECOVERCERTCNBYPASSCODE = BaseUrl+"bindingRecoverCertCnByPassCode"; //绑定临时证书并恢复证书和相关的印章
	public static String QRCODESIGN = BaseUrl+"qrCodeSign"; //二维码签名/验签接口
	public static String GETSHAREUNREADCOUNT = BaseUrl+"filebank/getShareUnReadCount"; //获取分享未读数量
	public static String SETREAD = BaseUrl+"filebank/setRead"; //设置分享文件为已读文件
	/**
	 * From here through GETPAYSTATE, the URLs hang off ONLINE_URL and end in .action, so they
	 * follow the online setting rather than the api setting.
	 */
	public static String GETCHARGEPLANBYAPPID = ONLINE_URL + "getChargePlanByAppid.action";//根据appid获取收费方案
	public static String SOFTCERTAPPLY = ONLINE_URL + "softCertApply.action";//软证书
	// 支付相关
	public static String WXPREPAYAPP = ONLINE_URL + "wxPayApp/wxPrePayApp.action";//获取微信prepay编码
	public static String GETPAYSTATE = ONLINE_URL + "getPayState.action";//获取支付状态


	// 文件柜
	public static String QRYFILEBANKLIST = BaseUrl+"filebank/qryFileBanklist";//文件柜查询
	/**
	 * The file-cabinet group, like every v1 entry except the four online ones, derives from
	 * BaseUrl and therefore from the api setting.
	 */
	public static String UPLOADFILEBANK = BaseUrl+"filebank/uploadFileBank";//上传文件
	public static String DELBANKFILE = BaseUrl+"filebank/delBankfile";//文件柜删除文档
	public static String DOWNLOADFILE = BaseUrl+"filebank/downloadfile";// 下载
	public static String RENAMEFILE = BaseUrl+"filebank/renameFile";// 重命名
	public static String SHAREFILE = BaseUrl+"filebank/shareFile";// 分享
	public static String GETSHAREFILE = BaseUrl+"filebank/getShareFile";//接收共享
	// 模板
	public static String GETTEMPLATEBYKIND = BaseUrl+"template/getTemplateByKind";//获取已有模版列表
	/**
	 * This ends in the same download segment as DOWNLOADSHAREURLFILE; only the template/ versus
	 * shareFile/ prefix tells the two apart.
	 */
	public static String DOWNLOADTEMPLATE = BaseUrl+"template/download";//下载某个模版

	// 文件共享
	public static String GETSHAREID = BaseUrl+"shareFile/share";//生成分享
	public static String TOSHARE = BaseUrl+"shareFile/toShare";//二维码网页
	public static String DOWNLOADSHAREURLFILE = BaseUrl+"shareFile/download";// 下载某个分享
	public static String SHAREFILETOFRIEND = BaseUrl+"shareFile/shareFileToFriend";//分享给好友
	public static String CHECKFILEAUTH = BaseUrl+"shareFile/checkFileAuth";//判断分享文件是否可打开

	// 退出
	public static String LOGOFF = BaseUrl+"logoff";

	// 提交印章图片
	public static String SEALIMAGEQUERY = BaseUrl+"sealImage/query";//查询印章图片
	public static String UPDATEIMAGESEALCOUNT = BaseUrl+"sealImage/updateImageSealCount";//盖印成功后修改印章图片章数量
	//推广二维码
	public static String GETQRCODE = BaseUrl+"promotion/getQRCode";//获取二维码

	// 印章图片
	public static String imgToPdf = BaseUrl+"cvt/pic";//上传印章图片
	public static String GETSEALCOUNTBYSN = BaseUrl+"mseal/getSealCountBySn";//获取签名次数

	//通讯录
	public static String QUERYFRIENDBYGROUP = BaseUrl + "friend/queryFriendByGroup";//获取所有好友信息
	public static String QUERYFRIENDGROUP = BaseUrl+"friend/queryFriendGroup";//查询好友分组
	public static String ADDFRIENDGROUP = BaseUrl+"friend/addFriendGroup";//添加好友分组

	public static String UPDATEFRIENDGROUP = BaseUrl+"friend/updateFriendGroup";//更新好友分组

	public static String DELETEFRIENDGROUP = BaseUrl+"friend/deleteFriendGroup";//删除好友分组

	public static String ORDERFRIENDGROUP = BaseUrl+"friend/orderFriendGroup";//好友分组排序



	public static String ADDFRIEND = BaseUrl+"friend/addFriend";//添加好友

	public static String UPDATEFRIEND = BaseUrl+"friend/updateFriend";//更新好友信息

	public static String DELETEFRIEND = BaseUrl+"friend/deleteFriend";//删除好友


	//消息
	public static String NewsList = BaseUrl+"message/getMessageList";//最新消息列表
	public static String HandelNew = BaseUrl+"message/dealMessage";//处理最新消息
	public static String ReadNew = BaseUrl+"message/readMessage";//读取最新消息


	//首页
	public static String FileIndexData = BaseUrl+"filebank/getFileInfo";//获取首页文件信息
	public static String MyFileData = BaseUrl+"filebank/getMyFilePage";//获取文件柜	最近文件
	public static String MyReceiveFileData = BaseUrl+"filebank/getShareFilePage";//我的接收


	public static String UPDATE_PUSH_INFO = BaseUrl+"cert/updatePushInfo";//更新设备推送信息

	public static String UNREAD_MESSAGE_NUM = BaseUrl+"message/getNotReadCount";//获取未处理最新消息数量

	public static String CHECK_IS_REQUEST_PERMISSION = BaseUrl+"message/getApplyStatus";//申请时先查询一下是否申请过

	public static String REQUEST_PERMISSION = BaseUrl+"message/applyDecryptKey";//申请
	/**
	 * This is the last v1 endpoint; the fields below switch to the v2 root.
	 */
	public static String SET_FILE_SHARE = BaseUrl+"filebank/setShared";//设置文件共享
	/*v2*/
	public static String BaseUrl3 = BaseIP + "interface/v2/";
	/**
	 * BaseUrl3 is the v2 root, built from the same BaseIP, so the api setting moves v1 and v2
	 * together. It must stay above these fields, because a static field read before its
	 * initializer is still null and would yield a URL starting with null.
	 */
	public static String WXLOGIN = BaseUrl3 + "wx/login";//微信登录
	public static String UNBINDWX = BaseUrl3 + "user/unBindWx";//解除绑定微信
	public static String REGORBIND = BaseUrl3 + "user/regOrBind";//注册或绑定微信

}

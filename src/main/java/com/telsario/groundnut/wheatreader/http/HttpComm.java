/*
 * Holds the endpoint addresses that the app's request classes pass to the async client's get or
 * post, as public string constants. All but the first two are built by appending a path to the
 * private HOST prefix, so moving the main server means editing HOST only. The two constants at the
 * top carry their own full address and do not move with HOST. Because HOST and every derived value
 * are static final strings set from constant expressions, the compiler copies their text into each
 * class that reads them, so changing any value requires recompiling those classes too. Query
 * parameters are not part of these strings; callers add them as RequestParams. The class has no
 * state and no methods.
 */
package com.telsario.groundnut.wheatreader.http;

/**
 * The Class HttpComm.
 */
public class HttpComm {

	/**
	 * Full address on a host separate from HOST, so editing HOST does not change it. Callers read
	 * it directly, and as a compile-time constant its text is copied into each calling class.
	 */
	public final static String CONN_RDO_GETVERCODE = "http://pay.reader-partner.example/VerificationCode.aspx";
	/**
	 * Shares its separate host with CONN_RDO_GETVERCODE, and nothing links the two strings. If
	 * that host moves, both constants must be edited together.
	 */
	public final static String CONN_RDO_SUBCODE = "http://pay.reader-partner.example/ConfirmPayment.aspx";

	/** The Constant HOST. */
	private final static String HOST = "http://if.reader.example/";

	/** 获取短信验证码接口 */
	public final static String GET_VCODE_URL = HOST + "User/ValidateCode.aspx";
	/** 闪电登录接口 */
	public final static String LOGIN_URL = HOST + "user/login.aspx";
	/** 第一次注册 */
	public final static String REGISTER_URL = HOST + "User/I/BindPhone.aspx";
	/** 忘记密码 */
	public final static String FORGETPWD_URL = HOST + "User/I/ForgetPwd.aspx";
	/** 自动升级检查接口 */
	public final static String VERSON_CHECK_URL = HOST + "User/VersionCheck.aspx";
	/** 无用户信息时，自动升级检查接口 */
	public final static String VERSON_CHECKNOUSER_URL = HOST + "User/VersionCheckNoUser.aspx";

	/** 获取获取列表: 所有小说、完本，类型、大家喜欢、独家小说 */
	public final static String GET_NOVEL_LIST_URL = HOST + "Product/List.aspx";
	/** 第三方登录第一次注册 */
	public final static String THIRD_AUTH_REGISTER_URL = HOST + "User/Auth/SecondReg.aspx";
	/** 第三方登录已经注册 */
	public final static String THIRD_AUTH_LOGIN_URL = HOST + "User/Auth/Login.aspx";
	/** 第三方注册完善用户信息 */
	public final static String SECONDREGUSER_URL = HOST + "User/Auth/SecondRegUser.aspx";
	/** 推荐列表 */
	public final static String RECOMMENT_LIST_URL = HOST + "Product/Recommend/List.aspx";
	/** 书籍详情 */
	public final static String BOOK_DETAIL_URL = HOST + "Product/Detail.aspx";
	/** 第三方绑定列表 */
	public final static String THIRD_BIND_URL = HOST + "User/Auth/List.aspx";
	/** 书籍评论列表 */
	public final static String COMMENT_LIST_URL = HOST + "Product/Comment/List.aspx";
	/** 评论详情 */
	public final static String COMMENT_DETAIL_URL = HOST + "Product/Comment/Detail.aspx";
	/** 评论发表 */
	public final static String COMMENT_URL = HOST + "Product/Comment/Send.aspx";
	/** 更改性别 */
	public final static String CHANGE_SEX_URL = HOST + "User/I/UpdateSex.aspx";
	/** 更改城市 */
	public final static String CHANGE_CITY_URL = HOST + "User/I/UpdateCity.aspx";
	/** 更改昵称 */
	public final static String CHANGE_NICKNAME_URL = HOST + "User/I/UpdateNickName.aspx";
	/** 更改简介 */
	public final static String CHANGE_INTRODUCE_URL = HOST + "User/I/UpdateIntroduce.aspx";
	/** 更改头像 */
	public final static String CHANGE_ICON_URL = HOST + "User/I/UpdateIcon.aspx";

	/** 用户基本信息 */
	public final static String USER_INFO_URL = HOST + "User/Detail.aspx";
	/** 作者信息 */
	public final static String GET_USERINFO_URL = HOST + "User/I/Detail.aspx";
	/** 评论回复列表 */
	public final static String REPLY_COMMENT_LIST_URL = HOST + "Product/Comment/Reply/List.aspx";
	/** 回复评论 */
	public final static String REPLY_COMMENT_URL = HOST + "Product/Comment/Reply/Send.aspx";
	/** 章节列表 */
	public final static String CHAPTER_LIST_URL = HOST + "Product/Chapter/List.aspx";
	/** 章节内容 */
	public final static String CHAPTER_DETAIL_URL = HOST + "Product/Chapter/Read.aspx";
	/** 章节缓存 */
	public final static String CHAPTER_RANGE_URL = HOST + "Product/Chapter/Range.aspx";

	/** 在线 */
	public final static String ONLINE_URL = HOST + "User/Push/Present/Online.aspx";
	/** 离线 */
	public final static String OFFLINE_URL = HOST + "User/Push/Present/Offline.aspx";
	/** 阅读记录 */
	public final static String READRECORD_LIST_URL = HOST + "Product/Chapter/ReadRecordList.aspx";
	/** 书架上传下载 */
	public final static String BOOKMARK_LIST_URL = HOST + "User/Bookmark/List.aspx";
	/** 书架添加 */
	public final static String BOOKMARK_ADD_URL = HOST + "User/Bookmark/Add.aspx";
	/** 书架删除 */
	public final static String BOOKMARK_DELETE_URL = HOST + "User/Bookmark/Delete.aspx";

	/** 点赞列表 */
	public final static String PRAISE_LIST_URL = HOST + "Product/Comment/Good/List.aspx";
	/** 点赞更改状态 */
	public final static String PRAISE_URL = HOST + "Product/Comment/Good/ModifyStatus.aspx";
	/** 推荐章节列表 */
	public final static String RECOMMENT_CLASS_URL = HOST + "Product/Recommend/Class/List.aspx";

	/** PC端扫描 */
	public final static String QRCODE_SCANNER_URL = HOST + "User/Auth/Qr/Scanning.aspx";
	/** 扫描等待确认 */
	public final static String QRCODE_STATE_URL = HOST + "User/Auth/Qr/ConfirmWait.aspx";
	/** 二维码登录 */
	public final static String QRCODE_LOGIN_URL = HOST + "User/Auth/Qr/ConfirmLogin.aspx";

	/** 打赏接口 */
	public final static String REWARD_URL = HOST + "User/Order/Present.aspx";
	/** 打赏类型列表接口 */
	public final static String REWARD_TYPE_LIST_URL = HOST + "product/props/shortcutlist.aspx";
	/** 打赏列表接口 */
	public final static String REWARD_LIST_URL = HOST + "Rank/Novel/List.aspx";
	/** 作者打赏排行榜 */
	public final static String AUTHOR_REWARD_RANK_URL = HOST + "Rank/Author/List.aspx";
	/** 小说打赏排行榜 */
	public final static String NOVEL_REWARD_RANK_URL = HOST + "Rank/Novel/List.aspx";
	/** 用户个人打赏排行榜 */
	public final static String USER_REWARD_RANK_URL = HOST + "Rank/User/List.aspx";
	/** 阅读缴费接口 */
	public final static String GET_PAY_ODER_URL = HOST + "User/Order/Generate.aspx";
	/** 打赏道具列表 */
	public final static String REWARD_PROPS_LIST_URL = HOST + "Product/Props/List.aspx";
	/** 消费记录总列表 */
	public final static String COSTLIST_URL = HOST + "User/Order/ConsumeList.aspx";
	/** 按小说划分消费记录列表接口 */
	public final static String ORDER_NOVEL_URL = HOST + "User/Order/Novel.aspx";
	/** 按章节划分消费记录列表接口 */
	public final static String ORDER_CHAPTER_URL = HOST + "User/Order/Chapter.aspx";
	/** 消费单独订单详情 */
	public final static String ORDER_DERAIL_URL = HOST + "User/Order/Detail.aspx";
	/** 当前服务器时间接口 */
	public final static String SERVICE_SYSTEM_TIME = HOST + "Product/GetTime.aspx";


	/** 个推cid提交 */
	public final static String GETUISYNC_URL = HOST + "User/GeTuiSync.aspx";
	/** 关注列表 */
	public final static String GETFOLLOWER_URL = HOST + "User/Follower/List.aspx";
	/** 关注作者 */
	public final static String ADDFOLLOWER_URL = HOST + "User/Follower/Add.aspx";
	/** 取消关注 */
	public final static String CANCELFOLLOWER_URL = HOST + "User/Follower/Cancel.aspx";
	/** 粉丝列表 */
	public final static String GETFANS_URL = HOST + "User/Fans/List.aspx";
	/** 检查书本是否有更新 **/
	public final static String IS_BOOK_UPDATE_URL = HOST + "Product/CheckList.aspx";
	/** 搜索下部显示热门搜素的关键字*/
	public final static String GETKEYWORDS_URL = HOST + "Product/HotSearch/List.aspx";
	/** 充值 */
	public final static String ADDMONEY_URL = HOST + "User/Order/List.aspx";
	/** 手机充值回调接口 */
	public final static String PAYNOW_NOTIFY_URL = HOST + "User/Order/PayNow/Notify.aspx";
	/** 支付宝充值回调接口*/
	public final static String ALIPAY_CALLBACK = HOST + "User/Order/Alipay/Notify_2_0.aspx";
	/** 微信充值回调接口*/
	public final static String WEICHAT_CALLBACK_URL = HOST + "User/Order/WeChat/Notify.aspx";
	/** 计费列表 */
	public final static String GET_FEE_LIST_URL = HOST + "user/order/feelist.aspx";

	/** 推送通知列表 **/
	public final static String REMIND_LIST_URL = HOST + "User/Remind/List.aspx";
	/** 未读通知数 **/
	public final static String UNREAD_REMIND_COUNTS_URL = HOST + "User/Remind/GetUnReadCount.aspx";

	/** 发放红包 */
	public final static String REDPACKET_LIST = HOST + "RedPacket/List.aspx";
	/** 用户红包列表 */
	public final static String REDPACKET_USER_LIST = HOST + "RedPacket/User/List.aspx";
	/** 获取红包详情 */
	public final static String REDPACKET_DETAIL = HOST + "RedPacket/Detail.aspx";
	/** 抢红包 记录更新 */
	public final static String REDPACKET_OPEN = HOST + "RedPacket/Open/Update.aspx";
	/** 记录列表 */
	public final static String REDPACKET_OPEN_LIST = HOST + "RedPacket/Open/List.aspx";
}

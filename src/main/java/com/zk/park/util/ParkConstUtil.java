/*
 * Holds the shared constants of the parking module. These are Redis key prefixes that callers join
 * with an id, numeric status and type codes, and string keys for rule names, voice tags, screen
 * and voice codes. It also holds negative API error codes. The class has no state or logic: the
 * websocket clients in this package build Redis keys such as PARK_WS_MSGID_ plus a message id from
 * these prefixes, and other code compares values against the codes.
 */
package com.zk.park.util;

/**
 * Every member is public static final, so values are read without an instance. Changing a prefix
 * means keys written under the old text are no longer found under the new one.
 */
public class ParkConstUtil {

	//-------------------------------------------------REDIS常量  START ------------------------------------------------//
		// REDIS设备信息存储
		public static final String PARK_DEV_INFO = "PARK_DEV_INFO_";
		// REDIS完整车牌查找手动处理表
		public static final String PARK_DEV_HANDLE = "PARK_DEV_HANDLE_";
		// REDIS完整车牌查找结果
		public static final String PARK_AREAID = "PARK_AREAID_";
		// REDIS通道
		public static final String PARK_CHANNEL = "PARK_CHANNEL_";
		// REDIS模板
		public static final String PARK_VIEW = "PARK_VIEE_DEFA_CONTENT_";
		// REDIS最终车牌回调信息
		public static final String PARK_CALLBACK = "PARK_CALLBACK_CARNUM_";
		// REDIS车位回调信息
		public static final String PARK_CALLBACK_VOICEVIEW = "PARK_CALLBACK_VOICEVIEW_";
		// REDIS月租默认到期时间
		public static final String PARK_CARTYPE_CODE = "PARK_CARTYPE_CODE_";
		// REDISWebSocket-For资源使用
		public static final String PARK_WSMSGID = "PARK_WS_MSGID_";
		/**
		 * ParkWebSocketClient does not use this prefix for OpenDevice replies; it stores them
		 * under PARK_WS_CALLBACK_2_.
		 */
		public static final String PARK_WSOPENDEV = "PARK_WS_OPENDEV_";
		/**
		 * ParkWebSocketClient writes OnPlateInfo callbacks with Ret 0 here, with their Base64 Data
		 * decoded to JSON. The key is this prefix plus MsgId, e.g. PARK_WS_CALLBACK_1_42, and it
		 * expires after 20 minutes.
		 */
		public static final String PARK_WSCALLBACK_1 = "PARK_WS_CALLBACK_1_";
		/**
		 * Default prefix in ParkWebSocketClient: OnCommonNotify and OnDeviceFound callbacks with
		 * Ret 0, every OpenDevice reply and OnRecordCallback stream data land here. All other
		 * replies go under PARK_WS_MSGID_.
		 */
		public static final String PARK_WSCALLBACK_2 = "PARK_WS_CALLBACK_2_";
		// 微信
		public static final String PARK_WECHAT_CHARGE = "PARK_WECHAT_CHARGE_";
		/**
		 * ParkWechatWebSocketClient stores each message here, keyed by its mid, unless the sid
		 * check sends it to PARK_WECHAT_CHARGE_. Entries expire after 20 minutes.
		 */
		public static final String PARK_WECHAT_RESULT = "PARK_WECHAT_RESULT_";
		public static final String PARK_WECHAT_ABNORMAL_MSG = "PARK_WECHAT_ABNORMAL_";
		//车辆抓拍使用
		public static final String PARK_VIDCAPTURE = "PARK_VIDCAPTURE_";
		
	//-------------------------------------------------REDIS常量  END &  起始常量  START ----------------------------------//	

			public static final Short DISABLE = 0;
			/**
			 * These codes are boxed Short objects, so compare them with equals or after unboxing,
			 * since == between two Short references compares identity. They are not compile-time
			 * constants, so they cannot serve as switch case labels.
			 */
			public static final Short ENABLED = 1;
			
			public static final Short NOT_PAVILIO_CLIENT = 1;
			public static final Short IS_PAVILIO_CLIENT = 2;
			/**
			 * Third value of the same 1-2-3 code as the two fields above, so one Short carries one
			 * of three distinct states.
			 */
			public static final Short IP_IS_NULL = 3;
			
			// 车种类型-月租
			public static final Short CAR_TYPE_FIX = 1;
			/**
			 * Text form of the fixed car type, paired with CAR_TYPE_FIX value 1; the temporary
			 * type has no text constant here.
			 */
			public static final String CAR_TYPE_FIX_TXT = "fixed";
			// 车种类型-临时
			public static final Short CAR_TYPE_TEMP = 2;
			// 月租计费规则名
			public static final String CAR_TYPE_FIXA_TXT = "monthA";
			/**
			 * Monthly rule names form a letter series A to D. Matching is case-sensitive String
			 * comparison, so MonthA would not match monthA.
			 */
			public static final String CAR_TYPE_FIXB_TXT = "monthB";
			public static final String CAR_TYPE_FIXC_TXT = "monthC";
			public static final String CAR_TYPE_FIXD_TXT = "monthD";
			// 临时计费规则名
			public static final String CAR_TYPE_TEMPA_TXT = "tempA";
			/**
			 * Temporary rule names mirror the monthly series with the prefix temp, so tempA and
			 * monthA are distinct keys.
			 */
			public static final String CAR_TYPE_TEMPB_TXT = "tempB";
			public static final String CAR_TYPE_TEMPC_TXT = "tempC";
			public static final String CAR_TYPE_TEMPD_TXT = "tempD";
			// 车进入
			public static final Short CAR_STATUS_IN = 1;
			// 车离开
			public static final Short CAR_STATUS_OUT = 2;
			// 收费通道(入口卡)
			public static final Short CHANNEL_STATE_CART_IN = 1;
			// 出口卡
			public static final Short CHANNEL_STATE_CART_OUT = 2;
			// 给进车场内记录
			public static final Short CHANNEL_STATE_CAR_IN = 3;
			// 给出车场内记录
			public static final Short CHANNEL_STATE_CAR_OUT = 4;
			// 给下位机中心缴费
			public static final Short CHANNEL_STATE_CENT_PAY = 5;
			// 离线模式中心内导出
			public static final Short CHANNEL_STATE_CENT_EXPORT = 6;
			// 入场记录正确
			public static final Short PAVILIO_IN_CORRECT = 1;
			// 入场记录错误
			public static final Short PAVILIO_IN_NOT_CORRECT = 0;
			// 正常刷月租卡
			public static final Short EVENT_GENERAL_CARD = 1;
			// 月租卡转临时卡（剩余车位已满）
			public static final Short EVENT_FIXED_TO_TEMP_CARD = 2;
			// 丢失卡
			public static final Short EVENT_LOST_CARD = 3;
			// 超时收费
			public static final Short EVENT_OVERTIME_CHARGES = 4;
			// 人工抬杆
			public static final Short EVENT_ARTIFICIAL_GATE = 5;
			// 软件取消抬杆
			public static final Short EVENT_CANCEL_GATE = 6;
			// 过期月租收费
			public static final Short EVENT_MONTHLY_FEE = 7;
			// 临时卡转固定卡入场
			public static final Short EVENT_VISITOR_VIP = 8;
			// 车牌矫正
			public static final Short EVENT_LICENSE_CORRECTION = 9; 
			// 车牌不匹配
			public static final Short EVENT_LICENSE_UNMATCH = 10; 
			// 在线模式刷卡，中心端接收自动计算计费金额
			public static final Short EVENT_ONLINE_CHARGE = 11; 
			// 在线模式刷卡，中心端缴费完成后收到收费通道主动上报的信息
			public static final Short EVENT_ONLINE_COMPLETE = 12; 
			// 车牌精确匹配
			public static final Short EXACT_MATCH = 0;
			// 车牌4位模糊匹配
			public static final Short FOUR_BIT_MATCH = 4;
			// 车牌5位模糊匹配
			public static final Short FIVE_BIT_MATCH = 5;
			// 车牌6位模糊匹配
			public static final Short SIX_BIT_MATCH = 6;
			// 正常收费
			public static final Short CHARGE_TYPE_NORMAL = 1;
			// 车主在免费时间内离场
			public static final Short CHARGE_TYPE_FREETIME = 2;
			// 漂移车辆免费
			public static final Short CHARGE_TYPE_FREE = 3;
			// 最高收费
			public static final Short CHARGE_TYPE_MAXCHARGEFULL = 4;
			// 超时收费
			public static final Short CHARGE_TYPE_OVERTIME = 5;
			// 现金
			public static final Short PAY_METHOD_CASH = 1;
			// 刷卡
			public static final Short PAY_METHOD_CARD = 2;
			// 在线模式刷卡请求
			public static final Short PAY_ONLINE_CHARGE = 3;
			// 在线模式刷卡完成
			public static final Short PAY_ONLINE_COMPLETE = 4;
			//中心板卡缴费
			public static final Short PAY_METHOD_CENTERPAY = 5;
			// 电脑确认开闸
			public static final Short OPEN_TYPE_CONFIRM = 1;
			// 直接抬杆
			public static final Short OPEN_TYPE_DIRECT = 2;
			//系统白名单
			public static final Short OPEN_TYPE_WHITE = 0;
			//系统黑名单
			public static final Short OPEN_TYPE_BLACK = 1;
			//授权开闸
			public static final Short OPEN_TYPE_AUTH = 2;
			//出场抓拍图为白板
			public static final String PHOTO_UNMATCH_IN = "blank";
			// 允许优惠
			public static final String DISCOUNT_ALLOW = "true";
			// 禁止优惠
			public static final String DISCOUNT_FORBID = "false";
			//车位无车牌时，上报“Empty”
			public static final String CARNUMBER_BLANK = "Empty";
			//是否宽道闸, 0:否, 1:是
			public static final Short WIDECHANNELFLAG_FALSE = 0;
			/**
			 * The wide-gate flag uses 0 for no and 1 for yes, the same 0/1 pattern as DISABLE and
			 * ENABLED.
			 */
			public static final Short WIDECHANNELFLAG_TRUE = 1;
			//是否是单通道模式，0为否，1为是
			public static final Short NOT_SINGLE_CHANNEL_MODE=0;
			/**
			 * Single-channel mode follows the same encoding: 0 for no, 1 for yes.
			 */
			public static final Short SINGLE_CHANNEL_MODE=1;
			//Master 为 1 重要表示
			public static final Short DEVICE_MASTER = 1;
			/**
			 * Unlike the 0/1 flags above, device role uses 1 for master and 2 for slave, so 0 is
			 * neither.
			 */
			public static final Short DEVICE_SLAVE = 2;
			//挂接安防动作正常-挂接平台编号
			public static final String PAVILIO_SELF = "0";
			/**
			 * Platform numbers are kept as Strings, so a numeric 1 will not equal PAVILIO_PARKING;
			 * compare text with text.
			 */
			public static final String PAVILIO_PARKING = "1";
			public static final String PAVILIO_PARKINGAREA = "3";
			//交班
			public static final Short WORKRECORD_HANDOVERSTATE_YES = 1;
			/**
			 * Handover state uses 1 for handed over and 0 for not. The yes value is declared first
			 * here, the reverse of the DISABLE/ENABLED ordering.
			 */
			public static final Short WORKRECORD_HANDOVERSTATE_NO = 0;

			//跨天班次
			public static final Short SHIFT_CROSSDAY_YES = 1;
			/**
			 * Cross-day shift flag uses the same pair: 1 for yes, 0 for no.
			 */
			public static final Short SHIFT_CROSSDAY_NO = 0;
			//语音播报标识
			public static final String VOICE_TAG_f = "f";		//方案语音
			/**
			 * Voice tags are single case-sensitive letters, so lowercase f and c are separate from
			 * any uppercase F or C; keep the exact case when matching.
			 */
			public static final String VOICE_TAG_H = "H";		//黑名单
			public static final String VOICE_TAG_T = "T";		//时间播报
			public static final String VOICE_TAG_V = "V";		//有效期
			public static final String VOICE_TAG_I = "I";		//入场时间
			public static final String VOICE_TAG_N = "N";		//停车时长
			public static final String VOICE_TAG_K = "K";		//空位播报
			public static final String VOICE_TAG_Z = "Z";		//返回首页所用标识
			public static final String VOICE_TAG_c = "c";		//车位主界面
			public static final String VOICE_TAG_D = "D";		// 车位详情界面
			
			//临时授权操作
			public static final short AUTHORIZE_CANCEL= 0;//取消临时授权
			/**
			 * These are primitive short constants, unlike the boxed Short fields, so they are
			 * compile-time constants usable as switch case labels. Values run 0 to 3 in the order
			 * cancel, add, extend, expire.
			 */
			public static final short AUTHORIZE_ADD= 1;//添加临时授权
			public static final short AUTHORIZE_DELAY= 2;//延长授权
			public static final short AUTHORIZE_EXPIRE= 3;//临时授权到期
	
			/**
			 * Operate types are lowercase Strings compared as text; params stands apart from the
			 * list-change and device-maintenance types below.
			 */
			public static final String OPERATE_TYPE_PARAMS= "params";//修改参数操作
			
			/**
			 * These strings name which list changed and are distinct from the numeric
			 * OPEN_TYPE_WHITE, OPEN_TYPE_BLACK and OPEN_TYPE_AUTH codes, which share no type with
			 * them.
			 */
			public static final String OPERATE_TYPE_BLACK= "black";//黑名单修改
			public static final String OPERATE_TYPE_WHITE= "white";//白名单修改
			public static final String OPERATE_TYPE_AUTH= "auth";//离线授权修改
			public static final String OPERATE_TYPE_CHARGING= "charging";//离线收费标准修改
			public static final String OPERATE_TYPE_TIME= "time";//对时
			public static final String OPERATE_TYPE_VERSION= "version";//通道终端软件升级
			public static final String OPERATE_TYPE_RECOVERY= "recovery";//通道终端恢复出厂设置
			//离线Info Type
			public static final Short OFFLINE_TEMPCHARGE = 3;
			/**
			 * Offline info type values are not contiguous (3, 4, 5, 7), so code switching on these
			 * names has no case for 6.
			 */
			public static final Short OFFLINE_TEMPCHARGE_EXTEND = 4;
			public static final Short OFFLINE_INOUT_RECORD = 5;
			public static final Short OFFLINE_CHARGE_RECORD = 7;
			//车位是否占用
			public static final Short PARKINGSPACE_UNUSED = 0;//未占用
			public static final Short PARKINGSPACE_USED = 1;//占用
			//停车区类型
			public static final Short PARKAREA_BIG = 0;//大车停车区
			/**
			 * Area type puts big vehicles at 0 and small at 1, so a zero value reads as a
			 * big-vehicle area.
			 */
			public static final Short PARKAREA_SMALL = 1;//小车停车区
			//0:双色LED，1:单色LED
			public static final Short LED_TWOCOLOR=0;
			/**
			 * LED type 0 means two-colour and 1 single-colour, so 0 here is a valid type rather
			 * than a disabled state.
			 */
			public static final Short LED_ONECOLOR=1;
			//设备支持功能属性
			public static final String DEVICEOPTION_SUPPORTOFFLINE="supportOffline";
			//设备支持功能属性【无异地离线】
			public static final String DEVICEOPTION_SUPPORTFOREIGNOFFLINE="supportForeignOffline";
			//设备界面显示代码（欢迎语界面）
			//[欢迎语界面扩展]
			public static final String VIEWCODEKEY_WELCOME_EX="welcomeEx";
			//[车位信息界面]
			public static final String VIEWCODEKEY_REMAINPARK="remainPark";
			//[欢迎语界面]
			public static final String VIEWCODEKEY_WELCOME="welcome";
			//[禁行车辆]
			public static final String VIEWCODEKEY_LIMITCARTYPE="limitCarType";
			//[黑名单车辆]
			public static final String VIEWCODEKEY_BLACKCAR="blackCar";
			//[无权限进入]
			public static final String VIEWCODEKEY_NOPERMISSION="noPermission";
			//[车位已满]
			public static final String VIEWCODEKEY_PARKINGFULL="parkingFull";
			//[联系管理员]
			public static final String VIEWCODEKEY_CONTACTADMIN="contactAdmin";
			//[系统流程中]
			public static final String VIEWCODEKEY_SYSPROCESS="sysProcess";
			//[逾期]
			public static final String VIEWCODEKEY_OUTOFDATE="outOfDate";
			//[祝您旅途平安]
			public static final String VIEWCODEKEY_PEACE="peace";
			//[请先缴费]
			public static final String VIEWCODEKEY_REPAYMENT="repayment";
			//[未缴费]
			public static final String VIEWCODEKEY_NOPAID="noPaid";
			//[收费]
			public static final String VIEWCODEKEY_CHARGE="charge";
			//[有效期]
			public static final String VIEWCODEKEY_VALIDITY="validity";
			//[天]
			public static final String VIEWCODEKEY_DAY="day";
			//语音代码（播报数字）
			//[一]
			public static final String VOICECODEKEY_ONE="one";
			//[二]
			public static final String VOICECODEKEY_TWO="two";
			//[三]
			public static final String VOICECODEKEY_THREE="three";
			//[四]
			public static final String VOICECODEKEY_FOUR="four";
			//[五]
			public static final String VOICECODEKEY_FIVE="five";
			//[六]
			public static final String VOICECODEKEY_SIX="six";
			//[七]
			public static final String VOICECODEKEY_SEVEN="seven";
			//[八]
			public static final String VOICECODEKEY_EIGHT="eight";
			//[九]
			public static final String VOICECODEKEY_NINE="nine";
			//[十]
			public static final String VOICECODEKEY_TEN="ten";
			
	//-------------------------------------------------错误码定义  START  ------------------------------------------------//
			// 程序内部错误 -1
			public static final int API_PROGRAM_ERROR = -1;
			/**
			 * Paging errors sit at -90 to -92, apart from the -1 internal error and the -220 to
			 * -227 parking errors, so each range points to its source.
			 */
			public static final int API_WRONG_PAGE = -90;
			public static final int API_PAGE_OVERSIZE = -91;
			public static final int API_PAGE_NOTNULL = -92;

			// 黑白名单的处理操作标识，添加add，删除del
			public static final String API_PARK_BLACKWHITE_OP_ADD = "add";
			/**
			 * List operation markers are the exact lowercase strings add and del.
			 */
			public static final String API_PARK_BLACKWHITE_OP_DEL = "del";
			// 黑白名单区分，白名单0，黑名单1
			public static final String API_PARK_WHITE = "0";
			/**
			 * White and black lists are told apart by the Strings 0 and 1, not by numbers. A
			 * caller comparing against OPEN_TYPE_BLACK, a Short 1, must convert first.
			 */
			public static final String API_PARK_BLACK = "1";
			// 操作类型错误
			public static final int API_PARK_WRONG_OPTION = -220;
			// 车辆类型参数错误
			public static final int API_PARK_WRONG_TYPE = -221;
			// 时间格式不正确，00:00-23:59:59
			public static final int API_PARK_WRONG_TIME = -222;
			// 车牌号码不正确
			public static final int API_PARK_WRONG_CARDNUMBER = -223;
			// 车牌号已存在
			public static final int API_PARK_BLACK_WHITE_EXISTS = -224;
			// 车牌号不存在
			public static final int API_PARK_BLACK_WHITE_IS_NOT_EXISTS = -225;
			// 不存在可用的下位设备
			public static final int API_PARK_DEVICE_ERROR = -226;
			//时间无效
			public static final int API_PARK_EMPTY_TIME=-227;
	//-------------------------------------------------错误码定义  END  ------------------------------------------------//
}

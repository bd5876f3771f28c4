/*
 * Sends text to gate displays and speakers. Each string is GBK-encoded, framed with a CRC16 tail
 * and passed to ControllerHolderInit.sendMsg with the device IP. viewInfo and voiceInfo send at
 * once. viewDefaContent restores idle content once the Redis timestamp that viewInfo stores per
 * device handle has run down. Money amounts become Chinese capital wording and then the
 * letter-and-digit codes the devices show. voiceStr, viewStr and viewContentMap are static and
 * shared by all calls.
 */
package com.zk.park.dev;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCRC16Util;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParkSendCmd {
    /**
     * This is resolved from the Spring context when the class initializes, so ControllerHolderInit
     * must already be registered by then.
     */
    private static ControllerHolderInit controllerHolderInit = (ControllerHolderInit)ApplicationContextUtil.getBean(ControllerHolderInit.class);
	@Autowired private IParkChannelBiz parkChannelBiz;
    @Autowired private IParkDeviceBiz parkDeviceBiz;
    @Autowired private IParkParkingAreaBiz parkingAreaBiz;
    
	private static final String[] CN_UPPER_NUMBER = { "零", "壹", "贰", "叁","肆", "伍", "陆", "柒", "捌" ,"玖"};
	private static final String[] CN_UPPER_MONETRAY_UNIT = { "分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿","拾", "佰", "仟", "兆", "拾", "佰", "仟" };
	private static final String CN_NEGATIVE = "负";
	private static final int MONEY_PRECISION = 2;
	private static final String CN_ZEOR_FULL = "零元";
	/**
	 * For each channel id it holds 0 or 1, which picks the screen viewDefaContent shows next; a
	 * missing id counts as 0.
	 */
	public static Map<Integer,Short> viewContentMap;
	/**
	 * These buffers are overwritten on every send: one voice line, two display lines.
	 */
	public static String[] voiceStr;
	public static String[] viewStr;
	static{	
		viewContentMap = new ConcurrentHashMap<Integer,Short>();
		voiceStr = new String[1];
		viewStr = new String[2];		
	}
	
	/**
	 * 设备协议拼装
	 * @param devAddr：gate address 站机地址（默认：0）
	 * @param devType：devType class（LCD:ff / 喇叭；speaker：05）
	 * @param cnt：control（默认：1）
	 * @param info：info
	 * @return 
	 */
	public static byte[] protocolAssembly(int devAddr,int  devType,int cnt,byte[] info) {
		// The frame has info.length + 9 bytes: 0xAA, address, 0x05, a length that counts cnt,
		// devType and info, then cnt, devType, info and the CRC16. Both two-byte fields go low
		// byte first, so 3 info bytes give the length bytes 0x05 0x00.
		byte[] msgBag = new byte[info.length+6+3];
		msgBag[0] = (byte)0xAA;
		msgBag[1] = (byte)devAddr;
		msgBag[2] = (byte)0x05;
		byte[] len = new byte[2];
		String lenStr = Integer.toHexString(info.length+2);
		hexStringToByte(lenStr,len);
		msgBag[3] = len[1];
		msgBag[4] = len[0];
		msgBag[5] = (byte)cnt;
		msgBag[6] = (byte)devType;
		for(int i=0;i<info.length;i++) {
			msgBag[7+i] = info[i];
		}
		byte[] temdata = new byte[info.length+6];
		// The CRC covers everything after the 0xAA header through the end of info.
		System.arraycopy(msgBag, 1, temdata, 0, info.length+6);
		byte[] crc16R = new byte[2];
		String crcStr = ParkCRC16Util.crcTable(temdata, 0, temdata.length);
		hexStringToByte(crcStr,crc16R);
		msgBag[7+info.length] = crc16R[1];
		msgBag[8+info.length] = crc16R[0];
		return msgBag;
	}
	 /**
     * 数组转换成十六进制字符串
     * @param byte[]
     * @return HexString
     */     
	public static String bytesToHexString(byte[] src) {
		// Null or empty input returns null. Otherwise each byte becomes two lowercase hex digits,
		// so {0x0A, 0xFF} gives "0aff".
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	* @Description: 将十六进制字符串转为byte数组
	* @param strHex 十六进制字符串（不足4位时左补0）
	* @param buf 输出的字节数组
	*/
	private static void hexStringToByte(String strHex,byte[] buf) {
	    // The string is left-padded to four hex digits and written high byte first, so "5" gives
	    // 0x00, 0x05. Every caller passes a two-byte buf, so the input can have at most four
	    // digits.
	    while(strHex.length()<4){
	    	strHex="0"+strHex;
	    }
		int nLen = strHex.length() / 2;
		for (int i = 0; i < nLen; i++) {
			buf[i] = (Integer.valueOf(strHex.substring(i * 2, i * 2 + 2), 16)).byteValue();
		}
	}
	public static String getAscllMoney(double money) {
		// Rounding half-up to one decimal means 分 never appears, so it needs no replacement below.
		BigDecimal numberOfMoney = BigDecimal.valueOf(money);
		numberOfMoney  = numberOfMoney.setScale(1,BigDecimal.ROUND_HALF_UP);//毛
		String ascMoney = number2CNMontrayUnit(numberOfMoney);
		System.out.println("中文="+ascMoney);
		// Example: 12.5 gives 壹拾贰元伍角 and then 1A2C5E, while 12.0 gives 壹拾贰元 and then 1A2E. 元
		// becomes C only when a 角 follows it.
		ascMoney = ascMoney.replace("仟", "e");
		ascMoney = ascMoney.replace("佰", "B");
		ascMoney = ascMoney.replace("拾", "A");
		if(ascMoney.indexOf("角")>-1) {
			ascMoney = ascMoney.replace("元", "C");
			ascMoney = ascMoney.replace("角", "E");
		}else {
			ascMoney = ascMoney.replace("元", "E");
		}
		ascMoney = ascMoney.replace("玖", "9");
		ascMoney = ascMoney.replace("捌", "8");
		ascMoney = ascMoney.replace("柒", "7");
		ascMoney = ascMoney.replace("陆", "6");
		ascMoney = ascMoney.replace("伍", "5");
		ascMoney = ascMoney.replace("肆", "4");
		ascMoney = ascMoney.replace("叁", "3");
		ascMoney = ascMoney.replace("贰", "2");
		ascMoney = ascMoney.replace("壹", "1");
		ascMoney = ascMoney.replace("零", "0");
		return ascMoney;
	}
	
	/**
	 * 
	 * 描述：转换中文金额结算单位
	 *
	 * @param numberOfMoney
	 * @return
	 */
	public static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
		// It works on the absolute amount in cents, rounded half-up (mode 4). Each pass takes the
		// rightmost digit and prepends it with the unit at numIndex.
		StringBuffer sb = new StringBuffer();
		// -1, 0, or 1 as the value of this BigDecimal is negative, zero,
		// or positive.
		int signum = numberOfMoney.signum();
		// 零元整的情况
		if (signum == 0) {
			return CN_ZEOR_FULL;
		}
		// 这里会进行金额的四舍五入
		long number = numberOfMoney.movePointRight(MONEY_PRECISION)
				.setScale(0, 4).abs().longValue();
		// 得到小数点后两位值
		long scale = number % 100;
		int numUnit = 0;
		int numIndex = 0;
		// 判断最后两位数，一共有四中情况：00 = 0, 01 = 1, 10, 11
		if (!(scale > 0)) {
			numIndex = 2;
			number = number / 100;
		}
		if ((scale > 0) && (!(scale % 10 > 0))) {
			numIndex = 1;
			number = number / 10;
		}
		int zeroSize = 0;
		while (true) {
			if (number <= 0) {
				break;
			}
			// 每次获取到最后一个数
			numUnit = (int) (number % 10);
			if (numUnit > 0) {
				// A nonzero 仟 above three zeros restores the 万 that the zero branch skipped, so
				// 10,000,000 gives 壹仟万元. Position 13 does the same for 亿.
				if ((numIndex == 9) && (zeroSize >= 3)) {
					sb.insert(0, CN_UPPER_MONETRAY_UNIT[6]);
				}
				if ((numIndex == 13) && (zeroSize >= 3)) {
					sb.insert(0, CN_UPPER_MONETRAY_UNIT[10]);
				}
				sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
				sb.insert(0, CN_UPPER_NUMBER[numUnit]);
				zeroSize = 0;
			} else {
				// A run of zeros above 元 writes one 零. For 105 the text grows 伍元, then 零伍元, then
				// 壹佰零伍元.
				++zeroSize;
				if ((numIndex > 2) && (number > 0) && (zeroSize == 1)) {
					sb.insert(0, CN_UPPER_NUMBER[0]);
				}
				if (numIndex == 2) {
					if (number > 0) {
						sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
					}
				} else if ((((numIndex - 2) % 4) == 0) && ((number % 1000) > 0)) {
					sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
				}
			}
			// 让number每次都去掉最后一个数
			number = number / 10;
			++numIndex;
		}
		// 如果signum == -1，则说明输入的数字为负数，就在最前面追加特殊字符：负
		if (signum == -1) {
			sb.insert(0, CN_NEGATIVE);
		}
		return sb.toString();
	}
	/**
	 * 生成中文大写数字，简单实现
	 * @param d
	 */
	public static void test(int d) {
		// It only prints. Each digit becomes a lowercase numeral, then units are inserted from the
		// right, so 123 prints 一百二十三.
		String[] str = new String[]{"零","一","二","三","四","五","六","七","八","九"};
		String[] ss = new String[]{"","十","百","千","万","十","百","千","亿"};
		String s = String.valueOf(d);
		System.out.println(s);
		StringBuffer sb = new StringBuffer();
		
		//把对应的数字转化为对应的字符
		for (int j = 0; j < s.length(); j++) {
			String index = String.valueOf(s.charAt(j));
			sb = sb.append(str[Integer.parseInt(index)]);
		}
		String sss = String.valueOf(sb);
		int k = 0;
		//插入必要的进位单位
		for (int j = sss.length(); j >0 ; j--) {
			sb = sb.insert(j,ss[k++]);
		}
		System.out.println(sb);
	}
	/**
	 * It runs only in lprCamera mode and sends the text as device type 2.
	 */
	public static void voiceInfo(String cont,String devIp) {
		if(!PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			return;
		};
		/*語音*/
		voiceStr[0] = cont;
		assembleMsg(voiceStr,devIp,2);	
	}
	
	public static void viewInfo(String content1,String content2,String devIp) {
		if(!PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			return;
		}
		/*显示*/
		String[] viewStr = new String[2];
		viewStr[0] = content1;
		viewStr[1] = content2;
		long handle = getHandle(devIp);
		if(Validator.isNull(Long.valueOf(handle)) || handle == 0) {
			return;
		}				
		Timestamp nowTime = new Timestamp(System.currentTimeMillis());
		Timestamp newTime = ParkCommonUtil.pastTime(nowTime, 0, -30);
		// The display goes out only if this key already exists. The key then receives the time
		// from pastTime, and viewDefaContent holds back idle content while that time is ahead of
		// now.
		String handleStr = "PARK_VIEE_DEFA_CONTENT_"+handle;
		if(ParkRedisUtil.exists(handleStr)) {
			ParkRedisUtil.set(handleStr, String.valueOf(newTime.getTime()));
			assembleMsg(viewStr,devIp,1);
    	}
	}
	
	private static void assembleMsg(String[] ascIIStr,String devIp,int devType) {		
		try {
			// Two lines are joined by 0x0A, and the frame uses address 0 and control 1.
			byte[] msgAry = ascIIStr[0].getBytes("GBK");
			if(ascIIStr.length > 1) {
				byte[] msg_F=ascIIStr[0].getBytes("GBK");
				byte[] msg_S=ascIIStr[1].getBytes("GBK");
				msgAry = new byte[msg_F.length+msg_S.length+1];
		        System.arraycopy(msg_F, 0, msgAry, 0, msg_F.length);
		        msgAry[msg_F.length] = (byte)0x0A;
		        System.arraycopy(msg_S, 0, msgAry, msg_F.length+1, msg_S.length);
			}
	        byte[] msg = ParkSendCmd.protocolAssembly(0,devType,1,msgAry);
			controllerHolderInit.sendMsg(devIp,msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
    public void viewDefaContent() throws JSONException {
		// Each row pairs a device with its channel. Devices absent from allDeviceMap, offLine, or
		// without a Redis timestamp are skipped.
		List<?> allDev = parkDeviceBiz.getAllDevByChanId();
		JSONObject devObj;
		for (Object obj : allDev) {
			Object[] objAry = (Object[])obj;
			ParkDevice dev = (ParkDevice)objAry[0];
			ParkChannel channel = (ParkChannel)objAry[1];
			devObj = ControllerHolderInit.allDeviceMap.get(dev.getIpAddress());
			if(Validator.isNull(devObj)) continue;
			String state = devObj.getString("state");
    		long handle = devObj.getLong("handle");
    		if("offLine".equals(state)) {
    			continue;
        	}
    		String viewTimeRedis = ParkRedisUtil.get("PARK_VIEE_DEFA_CONTENT_"+handle);
        	if(Validator.isNotNull(viewTimeRedis)){
        		Long currentTimeMillis = System.currentTimeMillis();
        		Long viewTime = Long.valueOf(viewTimeRedis);
        		Long idleTimeInterval = Long.valueOf(PropertiesUtil.getValue("park.idleTimeInterval"));
        		// Idle content waits while the stored time is more than idleTimeInterval/3 seconds
        		// ahead. With an interval of 30 the limit is 10 s, so 15 s ahead is skipped and 5
        		// s ahead refreshes.
        		if(currentTimeMillis < viewTime && (viewTime-currentTimeMillis)/1000 > idleTimeInterval/3) {
        			continue;
        		}
        		viewStr[0] = PropertiesUtil.getValue("park.companyName");
        		viewStr[1] = ParkCommonUtil.getFormatTime();
        		// On entry channels the rounds alternate: a stored 0 keeps the name and time and
        		// stores 1, and a stored 1 shows the remaining spaces and stores 0.
        		if("true".equals(ApplicationContextUtil.getValue("park.showParkingLot")) && (channel.getState() == ParkConstUtil.CHANNEL_STATE_CART_IN || channel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_IN)) {
        			Short viewContent = 0;
        			if(viewContentMap.containsKey(channel.getId())) {
        				viewContent = viewContentMap.get(channel.getId());
        			}
        			if(viewContent == 0) {
        				viewContent = 1;
        			}else {
        				viewStr[0] = ParkCommonUtil.getViewContentByKey("remainPark");
        				viewStr[1] = getFreeParking(dev.getId());
        				viewContent = 0;
        			}
        			viewContentMap.put(channel.getId(), viewContent);
        		}
        		/*單色屏*/
    			if(dev.getDisplayType() == ParkConstUtil.LED_TWOCOLOR) {
    				// Two-color LEDs use Park485Protocol; every other display gets the framed
    				// message as type 1.
    				Park485Protocol.setRealTimeDisplay174(viewStr[0], viewStr[1], dev.getIpAddress());
    			}else {/*LCD*/
    				assembleMsg(viewStr,dev.getIpAddress(),1);
    			}
        	}
		}
    }
    
    private String getFreeParking(Integer devId) {
        // Only the device's first area is read. Its Redis count defaults to 0 and is zero-padded,
        // so 37 becomes "0037".
        int freeParking = 0;
        List<Object[]> areaList = parkingAreaBiz.getParkingAreaByDeviceId(devId);
        if (Validator.isNotNull(areaList)) {
            Object[] objAry = (Object[])areaList.get(0);
            ParkParkingArea parkArea = (ParkParkingArea)objAry[0];
            String parkLot = ParkRedisUtil.get("PARK_AREAID_"+String.valueOf(parkArea.getId()));
            if (Validator.isNotNull(parkLot)) {
                freeParking = Integer.parseInt(parkLot);
            }
        }
        return String.format("%04d", freeParking);
    }
	
    public static long getHandle(String devIp) {
    	JSONObject devObj;
    	// devIp must be a key in allDeviceMap, and a JSONException is rethrown unchecked.
    	long handle = 0;
    	try {
    		devObj = ControllerHolderInit.allDeviceMap.get(devIp);
    		handle = devObj.getLong("handle");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
    	return handle;
    }
	
	public static void main(String[] args) {
	}
	
	public static String ToCH(int intInput){
	      // It uses the same codes as getAscllMoney (A tens, B hundreds, e thousands) and recurses
	      // on the remainder, with 0 alone giving "". Examples: 25 gives 2A5, 15 gives A5, 105
	      // gives 1B05 and 1005 gives 1e05.
	      String si = String.valueOf(intInput);
	      String sd = "";
	      if (si.length() == 1) // 个
	      {
	       if(si.equals("0")) return sd; 
	       sd += intInput;

	       return sd;
	      } else if (si.length() == 2) // 十
	      { 
	       if (si.substring(0, 1).equals("1")) { // 一十几
	           sd += "A"; 

	       } else {
	        sd += (intInput / 10) + "" + "A";
	           
	       }

	       sd += ToCH(intInput % 10);
	      } else if (si.length() == 3) // 百
	      {
	       sd += (intInput / 100) + "" + "B";
	       if((String.valueOf(intInput%100)).length()<2&&intInput%100!=0) sd+="0";
	       if(intInput%100>=10&&intInput%100<20) sd+="1";
	       sd += ToCH(intInput % 100);
	      } else if (si.length() == 4) // 千
	      {
	       sd += (intInput / 1000) + "" +"e";
	       if((String.valueOf(intInput%1000)).length()<3&&intInput%100!=0) sd+="0";
	       if(intInput%1000>=10&&intInput%1000<20) sd+="1";
	       sd += ToCH(intInput % 1000);
	      } else if (si.length() == 5) // 万
	      {
	       sd += (intInput / 10000) + "" + "萬";
	       if((String.valueOf(intInput%10000)).length()<4) sd+="零";
	       sd += ToCH(intInput % 10000);
	      }

	      return sd;
	     }
}

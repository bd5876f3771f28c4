/*
 * Static helpers for the parking module: IP and plate checks, date arithmetic and formatting,
 * feature flags read from PropertiesUtil, display and voice text taken from the in-memory
 * dictionary, and byte encoders for display text. Device replies arrive asynchronously under the
 * key PARK_WS_MSGID_ plus a message id. The search methods and operationResult poll that key and
 * then delete it, so each reply can be consumed only once. setParkRunningMode switches between the
 * accReader and lprCamera modes. It records the mode, country code and online flag in properties,
 * and photoRename, setVoiceAndViewToRedis, isOnlineFlag and searchRedisByKey read those values
 * back.
 */
package com.zk.park.util;

import com.google.common.collect.Lists;
import com.zk.base.util.BaseFileUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.Country;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.guard.license.util.LicFileHelper;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.B64;
import com.zk.common.util.DateUtils;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.init.ControllerHolderInit;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.websocket.DeploymentException;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ParkCommonUtil {

	private static Logger logger = Logger.getLogger(ParkCommonUtil.class);

	/**
	 * Five threads shared by every operationResult task. A task loops until its key appears or it
	 * is cancelled; getOperationResults cancels it when its wait ends without a result.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(5);

	/**
	 * Normalize an IP, example 192.168.012.001 to 192.168.12.1
	 * @param ipAddress
	 * @return
	 */
	public static String checkIPAddress(String ipAddress) {
		try {
			String[] ip = ipAddress.split("\\.");
			String convertIp = String.format("%s.%s.%s.%s", Integer.parseInt(ip[0]), Integer.parseInt(ip[1]),
					Integer.parseInt(ip[2]), Integer.parseInt(ip[3]));
			return convertIp;
		} catch (Exception e) {
			return ipAddress;
		}
	}

	/**
	 * Verify is the full-car model
	 * @param code
	 * @return
	 */
	public static boolean checkFullLot(String code) {
		boolean ret = false;
		// Each comma-separated entry of the configured value is compared whole, so code 2
		// against a value of 1,12 returns false.
		String carList = PropertiesUtil.getValue("park.parkCarTypeIds");
		for (String id : carList.split(",")) {
			if (id.trim().equals(code))
				ret = true;
		}
		return ret;
	}

	/**
	 * Whether Fixed car and Temp car can switch each other
	 * @return
	 */
	public static boolean fixedChangeTemp() {
		boolean enable = true;
		// Only the exact text false, in any letter case, disables switching; any other value
		// leaves it enabled.
		if (PropertiesUtil.getValue("park.fixedIntoTemporary").equalsIgnoreCase("false"))
			enable = false;

		return enable;
	}

	/**
	 * Whether auth type can enter paking many times
	 * @param authType
	 * @return
	 */
	public static boolean multipleInOut(Short authType) {
		boolean ret = true;

		// Only a false property for the matching car type forbids repeated entry and exit; types
		// other than fixed and temporary are always allowed.
		if (authType == ParkConstUtil.CAR_TYPE_FIX
				&& PropertiesUtil.getValue("park.fixedCarGoMore").equalsIgnoreCase("false"))
			ret = false;
		else if (authType == ParkConstUtil.CAR_TYPE_TEMP
				&& PropertiesUtil.getValue("park.temporaryCarGoMore").equalsIgnoreCase("false"))
			ret = false;

		return ret;
	}

	/**
	 * Date compare
	 * @param localTime
	 * @param endTime
	 * @return
	 */
	public static boolean compareDate(Timestamp localTime, Timestamp endTime) {
		boolean ret = true;

		Date endDate = new Date();
		Date nowDate = new Date();
		// localTime is moved back one second before the comparison. An end time equal to localTime
		// therefore still passes, and only an end time more than one second earlier returns false.
		nowDate = ParkCommonUtil.pastTime(localTime, 0, 1);
		endDate = endTime;
		if (endDate.before(nowDate)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Get the system date
	 * @return
	 */
	public static String getDate() {

		Date today = new Date();
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

		return sFormat.format(today);
	}

	/**
	 * Pass this function before the N seconds
	 * @param onTime
	 * @param minute
	 *            passage minute
	 * @param second
	 *            the seconds that passed
	 * @return
	 */
	public static Timestamp pastTime(Timestamp onTime, int minute, int second) {
		// Subtracts the minutes and then the seconds in the default calendar, so
		// pastTime(10:00:00, 0, 1) gives 09:59:59; negative arguments move the time forward
		// instead.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(onTime);
		calendar.add(Calendar.MINUTE, -minute);
		calendar.add(Calendar.SECOND, -second);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * Delete the file in the directory
	 * @param path
	 */
	public static void deleteAllFilesOfDir(File path) {
		// Works depth first, so each directory is already emptied by the recursive calls when its
		// own delete runs; a path that does not exist returns at once.
		if (!path.exists())
			return;
		if (path.isFile()) {
			path.delete();
			return;
		}
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			deleteAllFilesOfDir(files[i]);
		}
		path.delete();
	}

	/**
	 * Verify is the special license type
	 * @param license
	 * @return
	 */
	public static boolean specialLicense(String license) {
		boolean ret = false;
		// Returns true when any comma-separated entry of park.specialLicense occurs anywhere in
		// the plate, for example entry CD in plate XCD123. The loop continues after a match
		// without changing the result, and an empty plate or setting gives false.
		String specialStr = PropertiesUtil.getValue("park.specialLicense");
		if (Validator.isNotNull(license) && Validator.isNotNull(specialStr)) {
			String[] strAry = specialStr.split(",");
			for (String str : strAry) {
				if (license.indexOf(str) >= 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Calculate the expiration date to effective date
	 * @param auth
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getActiveTime(ParkAuthorize auth) {
		// Returns -1 without an end time, otherwise the number of calendar days from today through
		// the end day counting both ends, and 0 once the end day has passed.
		int ret = 0;
		Timestamp endTime = auth.getEndTime();
		if (null == endTime)
			return -1;

		Calendar endCale = Calendar.getInstance();
		Calendar nowCale = Calendar.getInstance();
		endCale.setTimeInMillis(endTime.getTime());
		nowCale.setTimeInMillis(System.currentTimeMillis());
		// When the end falls in a later year, the days left in this year including today are added
		// to the end day's day of year. The year end is taken from DateUtils.getEndMonthDate for
		// month 12. Example: today is day 364 of a 365-day year and the end is day 2 of the next
		// year, giving 365-364+1 plus 2, which is 4.
		if (endCale.get(Calendar.YEAR) > nowCale.get(Calendar.YEAR)) {
			int countYear = endCale.get(Calendar.YEAR) - nowCale.get(Calendar.YEAR);
			if (countYear > 1) {
				// One year at least 365 days
				ret = (countYear - 1) * 365;
			}
			// Year difference
			Date EndMonthDate = DateUtils.getEndMonthDate(nowCale.get(Calendar.YEAR), 12);
			Calendar EndMonthCale = Calendar.getInstance();
			EndMonthCale.setTime(EndMonthDate);
			ret += EndMonthCale.get(Calendar.DAY_OF_YEAR) - nowCale.get(Calendar.DAY_OF_YEAR) + 1;
			ret += endCale.get(Calendar.DAY_OF_YEAR);
		} else if (endCale.get(Calendar.YEAR) == nowCale.get(Calendar.YEAR)) {
			// Same year: inclusive count, so tomorrow gives 2 and today gives 1; an earlier day of
			// this year leaves 0.
			if (endCale.get(Calendar.DAY_OF_YEAR) > nowCale.get(Calendar.DAY_OF_YEAR)) {
				// Difference of days
				ret = endCale.get(Calendar.DAY_OF_YEAR) - nowCale.get(Calendar.DAY_OF_YEAR) + 1;
			} else if (endCale.get(Calendar.DAY_OF_YEAR) == nowCale.get(Calendar.DAY_OF_YEAR)) {
				ret = 1;
			}
		}

		return ret;
	}

	/**
	 * Format the current time to the string， Example "2016-12-23 23:14:36"
	 * @return
	 */
	public static String getFormatTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// park.viewCode 967 selects an English month-first pattern, MMM-dd-yyyy HH:mm:ss; every
		// other value keeps yyyy-MM-dd HH:mm:ss.
		String viewCode = PropertiesUtil.getValue("park.viewCode");
		if ("967".equals(viewCode)) {
			df =  new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
		}
		String time = df.format(new Date());
		return time;
	}

	/**
	 * Get the information of hard disk
	 * @param disk
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getDiskInfo(String disk) throws JSONException {
		// Forward slashes become backslashes and only the text before the first backslash is kept,
		// so C:/data/park is tested as C:.
		disk = disk.replaceAll("/", "\\\\");
		if (disk.contains("\\")) {
			disk = disk.split("\\\\")[0];
		}
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("validator", true);
		File file = new File(disk);
		if (!file.exists()) {
			jsonObj.put("message", ApplicationContextUtil.getValue("park_common_diskNotExit"));
			jsonObj.put("validator", false);
		} else {
			// Free space is cut to whole gigabytes by integer division, so 10.9 GB counts as 10.
			// Below park.diskLimit a warning message is added but validator stays true, so only a
			// missing drive yields false.
			long diskLimit = Long.parseLong(ApplicationContextUtil.getValue("park.diskLimit"));
			long diskRemain = file.getFreeSpace() / 1024 / 1024 / 1024;
			if (diskRemain < diskLimit) {
				jsonObj.put("message", ApplicationContextUtil.getValue("park_common_diskWarning") + diskLimit + "G");
				jsonObj.put("validator", true);
			}
		}
		return jsonObj;
	}

	/**
	 * Get a fixed length of charter， Example "012876"
	 * @param strLength
	 * @return
	 */
	public static String getFixLenthString(int strLength) {
		// Builds a value in [10^n, 2*10^n) and takes characters 1 to n of its decimal text,
		// skipping the leading 1. With strLength 6 and nextDouble 0.012876, the value 1012876.0
		// yields 012876. This holds while String.valueOf prints plain digits, which needs a value
		// below 10^7, so strLength at most 6.
		Random rm = new Random();
		double pross = (1 + rm.nextDouble()) * Math.pow(10, strLength);
		String fixLenthString = String.valueOf(pross);
		return fixLenthString.substring(1, strLength + 1);
	}

	/**
	 * Get the month start time
	 * @param sqlDate
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static java.sql.Date getMonthBeginTime(Date sqlDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sqlDate);
		// Reset the time of day to 0:00:00, keeping year, month and day
		calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE), 0, 0, 0);
		calendar.set(calendar.DAY_OF_MONTH, calendar.getActualMinimum(calendar.DAY_OF_MONTH));// Set for this year the first day of the month
		// The six-argument set leaves MILLISECOND as it was, so the returned value is day 1 of the
		// month at midnight plus the milliseconds of the input.
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	/**
	 * Get the month end time
	 * @param sqlDate
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static java.sql.Date getMonthEndTime(Date sqlDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sqlDate);
		// Reset the time of day to 0:00:00, keeping year, month and day
		calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE), 0, 0, 0);
		calendar.set(calendar.DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));// Set for this year the last day of the month
		// The result is midnight at the start of the last day, not its end, so a range that must
		// cover that whole day needs to extend past this value.
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	/**
	 * Set parking operating mode
	 * @param type
	 *            1:accReader，other:lprCamera
	 */
	public static void setParkRunningMode(int type) {
		// Beans are looked up on each call. park.runningMode is written only at the end, so both
		// mode-change checks compare against the previous mode. Deletions and thread changes run
		// only when the mode actually changes, while the online flag and country code are
		// rewritten on every call.
		IParkChannelBiz parkChannelBiz = (IParkChannelBiz) ApplicationContextUtil.getBean(IParkChannelBiz.class);
		IParkDeviceBiz parkDeviceBiz = (IParkDeviceBiz) ApplicationContextUtil.getBean(IParkDeviceBiz.class);
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil
				.getBean(ControllerHolderInit.class);

		// Current running mode
		String currentRunMode = PropertiesUtil.getValue("park.runningMode");
		String runMode = "lprCamera";

		if (type == 1) { // Access Control
			runMode = "accReader";
			PropertiesUtil.setProperty("park.onlineFlag", "1"); // 1:offline
			// Clean up the data if the mode changes
			if (!runMode.equals(currentRunMode)) {
				IParkBlackWhiteBiz parkBlackWhiteBiz = (IParkBlackWhiteBiz) ApplicationContextUtil.getBean(IParkBlackWhiteBiz.class);
				IParkDeviceOptionBiz parkDeviceOptionBiz = (IParkDeviceOptionBiz) ApplicationContextUtil.getBean(IParkDeviceOptionBiz.class);

				parkDeviceOptionBiz.deleteAll();
				parkDeviceBiz.deleteAll();
				parkChannelBiz.deleteAll();
				parkBlackWhiteBiz.deleteAll();

				// Stop controller long connection thread
				controllerHolderInit.stopMonitorThread();
			}
		} else {
			/**
			 * Pattern set by the certificate country
			 */
			String countryCode = "86";
			// In general, the certificate must be acquired intelligent parking module
			ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.PARK);
			// If the trial edition is not the official version online certification
			if (Validator.isNotNull(moduleBean) && !moduleBean.isTrial() && moduleBean.licenseAvaiable()) {
				// Get the country code by certification
				countryCode = getCountryCode(moduleBean.getLanguagePack());
				// checkCountryCode runs before the new countryCode is saved below. The comparison
				// inside searchRedisByKey reads park.countryCode, so it sees the value stored by
				// the previous call.
				try {
					checkCountryCode(controllerHolderInit, parkDeviceBiz, parkChannelBiz);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Read local file iD
				String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
				// Enable the wechat authorization
				controllerHolderInit.createWeChatService(licenseId);
			} else {
				// Without a non-trial, available license, an open wxSession is closed and
				// countryCode keeps its default of 86.
				try {
					if (Validator.isNotNull(ControllerHolderInit.wxSession)) {
						ControllerHolderInit.wxSession.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logger.info("===PARK===setParkRunningMode===countryCode===" + countryCode);
			// Set country
			PropertiesUtil.setProperty("park.countryCode", countryCode);

			if (!runMode.equals(currentRunMode)) {
				IParkVidChannelBiz parkVidChannelBiz = (IParkVidChannelBiz) ApplicationContextUtil.getBean(IParkVidChannelBiz.class);
				IParkAccDoorBiz parkAccDoorBiz = (IParkAccDoorBiz) ApplicationContextUtil.getBean(IParkAccDoorBiz.class);

				// Switching to camera mode clears door links, video channels and channels.
				// Switching to reader mode instead clears device options, devices, channels and
				// the black and white list.
				parkAccDoorBiz.deleteAll();
				parkVidChannelBiz.deleteAll();
				parkChannelBiz.deleteAll();

				// Create a service controller long connection
				controllerHolderInit.createService();

				// Stop the video capture thread
				controllerHolderInit.stopViderCaptureThread();
			}
		}

		logger.info("===PARK===setParkRunningMode===permission===" + runMode);
		PropertiesUtil.setProperty("park.runningMode", runMode);
	}

	/**
	 * Get country code
	 * @param code
	 *            Language package ID
	 */
	public static String getCountryCode(int code) {
		// The first Country whose new code equals the language pack id wins, and unmatched ids
		// keep 86. The Integer from valueOf is unboxed by the == against an int, so the comparison
		// is numeric.
		String countryCode="86"; // China
		List<Country> countries = Lists.newArrayList(Country.values());
		for (Country country : countries) {
			if (Integer.valueOf(country.getNewCode()) == code) {
				countryCode = country.getAreaCode();
				break;
			}
		}
		return countryCode;
	}

	/**
	 * Display content matches
	 * @param key
	 * @return
	 */
	public static String getViewContentByKey(String key) {
		// The dictionary is parkViewCode_ plus a code: 86 when system.language is zh_CN, otherwise
		// park.viewCode, or 44 when that is empty. A key missing from an existing dictionary
		// yields the current formatted time, and a missing dictionary yields an empty string.
		String viewContent = "";
		String viewCode = "86";
		if (!"zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
			// Get the display code
			viewCode = PropertiesUtil.getValue("park.viewCode");
			if (Validator.isNull(viewCode)) {
				viewCode = "44"; // england
			}
		}
		// get the dictionary table
		DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		Map<String, String> map = dictionary.getMapByNickName("parkViewCode_" + viewCode);
		if (Validator.isNotNull(map)) {
			if (map.containsKey(key)) {
				viewContent = map.get(key);
			} else {
				viewContent = getFormatTime();
			}
		}
		return viewContent;
	}

	/**
	 * Voice broadcastService code contrast
	 * @param key
	 * @return
	 */
	public static String getVoiceCodeByKey(String key) {
		// zh_CN selects parkVoiceCode_china and every other language parkVoiceCode_foreign. A
		// missing dictionary or key returns 0.
		String voiceCode = "0";
		String type = "parkVoiceCode_foreign";
		if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
			type = "parkVoiceCode_china";
		}
		// get the dictionary table
		DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		Map<String, String> map = dictionary.getMapByNickName(type);
		if (Validator.isNotNull(map) && map.containsKey(key)) {
			voiceCode = map.get(key);
		}
		return voiceCode;
	}

	/**
	 * Check the country code of the enabled devices
	 * @param contHolderInit
	 * @param parkDeviceBiz
	 * @param parkChannelBiz
	 * @throws JSONException
	 *             check the lpr device to delete the device and access status did not consiste
	 */
	private static void checkCountryCode(ControllerHolderInit contHolderInit, IParkDeviceBiz parkDeviceBiz,
			IParkChannelBiz parkChannelBiz) throws JSONException {
		// Checks enabled devices one after another, and each check can wait up to 8 seconds in
		// searchRedisByKey, so ten connected devices can take up to 80 seconds. A reply of -10001
		// means a country code mismatch, and the device is then removed from memory, from the
		// database and with its channel.
		int ret = 0;
		long handle = 0;
		List<ParkDevice> devices = parkDeviceBiz.findBy("status", ParkConstUtil.ENABLED);
		for (ParkDevice dev : devices) {
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(dev.getIpAddress());
			handle = devObj.getLong("handle"); // Device handles
			// A handle of 0 skips the device without querying it.
			if (handle != 0) {
				String msgId = ControllerHolderInit.parkWebSocketFun.isDeviceConnected(handle);
				ret = ParkCommonUtil.searchRedisByKey(msgId);
				if (ret == -10001) {
					contHolderInit.delDevice(dev.getIpAddress()); // Delete the device from memory
					parkDeviceBiz.deleteById(dev.getId()); // Delete device database
					logger.info("LPR国家编码不匹配==自动删除设备" + dev.getIpAddress());

					if (Validator.isNotNull(dev.getParkChannel())) {
						// Delete channel database
						parkChannelBiz.delete(dev.getParkChannel());
					}
				}
			}
		}
	}
	
	
	/**
	 * The millisecond difference is split by repeated remainders into days, hours, minutes and
	 * seconds. For example, 90061000 ms gives 1 day and 01:01:01, printed as 1, the common_days
	 * text, a space, then 01:01:01. Days are left out when zero, and the other parts are padded to
	 * two digits.
	 */
	public static String getParkingTime(Timestamp checkinTime, Timestamp checkOutTime) {
		Long parkingTimestamp = checkOutTime.getTime() - checkinTime.getTime();
		Long dayNumber = (long) (24 * 3600 * 1000);
		Long hourNumber = (long) (3600 * 1000);
		Long minuteNumber = (long) (60 * 1000);
		Long secondNumber = (long) 1000;
		Long dayLong = parkingTimestamp / dayNumber;
		Long hourLong = (parkingTimestamp % dayNumber) / hourNumber;
		Long minuteLong = ((parkingTimestamp % dayNumber) % hourNumber) / minuteNumber;
		Long secondLong = (((parkingTimestamp % dayNumber) % hourNumber) % minuteNumber) / secondNumber;
		String dayString=dayLong.toString().equals("0")?"":dayLong.toString()+ApplicationContextUtil.getValue("common_days")+" ";
		String hourString=hourLong.toString().length()>1?hourLong.toString():("0"+hourLong.toString());
		String minuteString=minuteLong.toString().length()>1?minuteLong.toString():("0"+minuteLong.toString());
		String secondString = secondLong.toString().length()>1?secondLong.toString():("0"+secondLong.toString());
		String parkingTimeString=dayString+hourString+":"+minuteString+":"+secondString;
		return parkingTimeString;
	}

	/**
	 * Calls operateDoor on accRTMonitorBiz through InvokeUtil with the action openDoor,
	 * park.openInterval and the door id. Only the exact reply text ${common_op_succeed} returns 0;
	 * any other reply, including null, returns -1.
	 */
	public static int openDoor(String doorId) {
		int result=-1;
		String openInterval = PropertiesUtil.getValue("park.openInterval");
		logger.info("Start remote door=>> Access door ID: " + doorId);
		Date startDate = new Date();
		
		String retString = (String) InvokeUtil.invokeObjMethod("accRTMonitorBiz", "operateDoor",
				new Class<?>[] { String.class, String.class, String.class },
				new Object[] { "openDoor", openInterval, doorId }, true);
		logger.info("End remote door=>> used time: "+ParkCommonUtil.timeDifference(startDate, new Date()));
		logger.info("Result remote door=>> " + retString);
		if ("${common_op_succeed}".equals(retString)) {
			result=0;
		}
		return result;
	}

	/**
	 * Save Base64 image
	 */
	public static String saveBase64Image(String Base64Image, String devIp) {
		// Photos go under photoSavePath plus photoFixPath in a yyyy-MM-dd folder, named device IP,
		// underscore, HHmmssSSS time and .jpg. The returned path is relative to that base, which
		// photoRename prepends again. With empty image data nothing is written and the path names
		// error.jpg in today's folder.
		String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
		String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
		String fullDire = firPath + secPath + ParkCommonUtil.getDate() + "\\";
		String photoName = "error.jpg";
		if (Validator.isNotNull(Base64Image)) {
			BaseFileUtil.createDir(fullDire);
			photoName = devIp + "_" + DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "")+ ".jpg";
			B64.GenerateImage(Base64Image, fullDire + photoName);
		}
		return getDate() + "\\" + photoName;
	}

	/**
	 * Get the complete license license
	 */
	public static String getPlateNumber(String parkCarProvince, String parkPlateNumber) {
		// Returns null when the plate is empty. A missing province is treated as empty, so the
		// plate alone is returned.
		String carNumber = null;
		if (Validator.isNotNull(parkPlateNumber)) {
			if (Validator.isNull(parkCarProvince)) {
				parkCarProvince = "";
			}
			carNumber = parkCarProvince + parkPlateNumber;
		}
		return carNumber;
	}

	/**
	 * Array of the union
	 * 
	 * @param arr1
	 * @param arr2
	 * @return
	 */
	public static String union(String[] arr1, String[] arr2) {
		// Duplicates collapse in the HashSet, and the result is the set's toString, such as [a,
		// b], in hash order rather than input order.
		Set<String> set = new HashSet<String>();
		for (String str : arr1) {
			set.add(str);
		}
		for (String str : arr2) {
			set.add(str);
		}
		return set.toString();
	}

	/**
	 * Video capture
	 * @param vidChannelList
	 * @return
	 */
	public static String vidCapture(List<ParkVidChannel> vidChannelList) {
		// Tries each channel in turn and stops at the first that returns non-empty data, whose IP
		// then names the file. If no channel answers with data, the returned path names error.jpg
		// and nothing is saved.
		String result = "";
		String devIp = "";
		for (ParkVidChannel parkVidChannel : vidChannelList) {
			try {
				logger.info("Start video capture=>> Video channel ID: " + parkVidChannel.getVidChannelId());
				Date startDate = new Date();
				String url = "vid_channel/capture";
				JSONObject paramJson = new JSONObject();
				JSONObjectUtil.setToJson(paramJson, "channelId", parkVidChannel.getVidChannelId());
				
				JSONObject response = PropertiesUtil.sendWebRequest(url, paramJson);
				result = response.getString("data");
				logger.info("End video capture=>> used time: "+ParkCommonUtil.timeDifference(startDate, new Date()));
				logger.info("Result video capture=>> " + (Validator.isNotNull(result) ? "success" : "faile"));
				if (Validator.isNotNull(result)) {
					devIp = parkVidChannel.getIpAddress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ParkCommonUtil.saveBase64Image(result, devIp);
	}

	/**
	 * Return the results of according to the redis identification
	 * @param msgId
	 * @return
	 */
	public  static int searchRedisByKey(String msgId) {
		// Polls every 10 ms for up to 8 seconds, and ret stays -1 when no reply arrives. A
		// non-numeric Ret is caught, leaves -1 and leaves the reply undeleted. Once a reply has
		// been read, a second call for the same id waits the full 8 seconds.
		int ret = -1;
		try {
			long curTime = (new Date()).getTime();		
			// Poll redis for the reply for up to 8 seconds
			while ((new Date()).getTime() <= (curTime + 8000L)) {
				JSONObject msgObj = ParkRedisUtil.getJson("PARK_WS_MSGID_" + msgId);
				if (Validator.isNotNull(msgObj)) {
					ret = Integer.valueOf(msgObj.getString("Ret"));
					// For connection replies whose CountryCode is not 0, a licensed non-trial
					// install replaces Ret with -10001 when the code differs from
					// park.countryCode.
					if ("OpenDevice,IsDeviceConnected".contains(msgObj.getString("OpType"))) {
						JSONObject dataJson = msgObj.getJSONObject("Data");
						String devCountryCode=dataJson.getString("CountryCode");
						if (!"0".equals(devCountryCode)) {
							String countryCode = PropertiesUtil.getValue("park.countryCode");
							ModuleBean parkModuleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.PARK);
							// If there are licensing
							if (parkModuleBean != null && !parkModuleBean.isTrial() && parkModuleBean.licenseAvaiable() ) {
								if (!devCountryCode.equals(countryCode)) {
									ret=-10001;
								}
							}
						}
					}
					ParkRedisUtil.del("PARK_WS_MSGID_" + msgId);
					break;
				}
				Thread.sleep(10);
			}
			
		} catch (NumberFormatException | JSONException | InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Return the results of according to the redis identification
	 * @param msgId
	 * @return
	 */
	public  static JSONObject searchRedisDataByKey(String msgId) {
		// Same polling without the country check. The result always has ret, which is -1 on
		// timeout, and it has data only when a reply arrived. A non-numeric Ret throws
		// NumberFormatException to the caller, since only JSONException and InterruptedException
		// are caught.
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("ret", -1);
			long curTime = (new Date()).getTime();
			while ((new Date()).getTime() <= (curTime + 8000L)) {
				JSONObject msgObj = ParkRedisUtil.getJson("PARK_WS_MSGID_" + msgId);
				if (Validator.isNotNull(msgObj)) {
					retJson.put("ret", Integer.valueOf(msgObj.getString("Ret")));
					retJson.put("data", msgObj.getJSONObject("Data"));
					ParkRedisUtil.del("PARK_WS_MSGID_" + msgId);
					break;
				}
				Thread.sleep(10);
			}
			
		} catch (JSONException | InterruptedException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Returns the result of according to the redis identification, this function is designed for String
	 * @param msgId
	 * @return
	 */
	public  static JSONObject searchRedisStringByKey(String msgId) {
		// Differs from searchRedisDataByKey only in reading Data with get, so string and other
		// non-object values are returned as they are instead of throwing.
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("ret", -1);
			long curTime = (new Date()).getTime();		
			while ((new Date()).getTime() <= (curTime + 8000L)) {
				JSONObject msgObj = ParkRedisUtil.getJson("PARK_WS_MSGID_" + msgId);
				if (Validator.isNotNull(msgObj)) {
					retJson.put("ret", Integer.valueOf(msgObj.getString("Ret")));
					retJson.put("data", msgObj.get("Data"));
					ParkRedisUtil.del("PARK_WS_MSGID_" + msgId);
					break;
				}
				Thread.sleep(10);
			}
			
		} catch (JSONException | InterruptedException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * Waits at most 5 seconds. On timeout, interruption or failure it returns -1 and cancels the
	 * polling task.
	 */
	public static int getOperationResults(String msgId) {
		int ret = -1;
		Future<Integer> future = null;
		try {
			future = ParkCommonUtil.operationResult("PARK_WS_MSGID_" + msgId);
			ret = future.get(5000, TimeUnit.MILLISECONDS);  // Blocking until the result is successful callback
			future.isDone();   //Determine if the task has been executed
		} catch (InterruptedException | ExecutionException | TimeoutException e) {		
			e.printStackTrace();
			if (future != null) {
				future.cancel(true);
			}
		}

		return ret;
	}

	/**
	 * Concurrent thread, test in a separate thread to receive data results, the main thread to obtain data from the queue results
	 * @param key
	 * @return
	 */
	public static Future<Integer> operationResult(final String key) {
		// Has no time limit. It returns the parsed Ret and deletes the key, ending only when the
		// key appears or the thread is interrupted during sleep.
		Future<Integer> future = threadPool.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				System.out.println("开始等Future===="+key);
				int ret = 0;
				JSONObject msgObj = null;
				while(true){
					msgObj = ParkRedisUtil.getJson(key);
					if (Validator.isNotNull(msgObj)) {
						System.out.println("msgObj"+msgObj.toString());
						ret = Integer.valueOf(msgObj.getString("Ret"));
						ParkRedisUtil.del(key);	
						break;
					}
					Thread.sleep(10);
				}
				return ret;
			}
		});
		return future;
	}
	
	/**
	 * Build the base message JSON for the given operation type
	 * @param opType
	 * @return
	 */
	public static JSONObject getBaseJson(String opType) {
		// Each call creates a new random UUID as MsgId. A caller can read it back from the MsgId
		// field to poll for the matching reply.
		JSONObject jsonInfo = new JSONObject();
		String msgId = UUID.randomUUID().toString();
		JSONObjectUtil.setToJson(jsonInfo, "Mode", "Park");
		JSONObjectUtil.setToJson(jsonInfo, "MsgId", msgId);
		JSONObjectUtil.setToJson(jsonInfo, "OpType", opType);
		return jsonInfo;
	}


	/**
	 * Build the base JSON with the sid parameter for wechat calls
	 * @param sid
	 * @return
	 */
	public static JSONObject getWechatBaseJson(String sid) {
		JSONObject jsonInfo = new JSONObject();
		JSONObjectUtil.setToJson(jsonInfo, "sid", sid);
		return jsonInfo;
	}

	/**
	 * Calculation time difference
	 * @param startDate
	 *            time the opening
	 * @param endDate
	 *            time-end
	 * @return
	 */
	public static Long timeDifference(Date startDate, Date endDate) {
		// Milliseconds. A start later than the end gives a negative value.
		long interval = endDate.getTime() - startDate.getTime();		
		return interval;
	}
	
	/**
	 * Retained a decimal point
	 * @param d
	 * @return
	 */
	public static Double oneDecimal(Double d) {
		Double oneDecimal = null;
		if (Validator.isNotNull(d)) {
			// BigDecimal.valueOf uses the decimal text of the double, so 0.25 rounds half up to
			// 0.3 and 0.15 to 0.2. A null input returns null.
			BigDecimal bd = BigDecimal.valueOf(d);
			oneDecimal = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return oneDecimal;
	}
	
	/**
	 * Acts only in lprCamera mode, only when the stored path does not already contain the plate
	 * plus .jpg, and only when the file exists. The photo is moved into today's folder as device
	 * IP, underscore, HHmmssSSS and plate.jpg, and when the move succeeds the new relative path is
	 * stored back on the parameter.
	 */
	public static void photoRename(ParkProcessParameter parameter) {		
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			try {
				String photoPath = parameter.getPhotoPath();
				if (Validator.isNotNull(photoPath)) {
					String license = parameter.getLicense() + ".jpg";
					if (!photoPath.contains(license)) {
						String fullDire = ApplicationContextUtil.getValue("park.photoSavePath")
								+ ApplicationContextUtil.getValue("park.photoFixPath");
						File file = new File(fullDire + photoPath);
						if (file.exists()) {
							String photoName = parameter.getDevice().getIpAddress()+ "_"+ DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "")+ license;
							String newPhotoPath = ParkCommonUtil.getDate()+ "\\" + photoName;
							if (file.renameTo(new File(fullDire + newPhotoPath))) {
								parameter.setPhotoPath(newPhotoPath);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static String formatTime(Timestamp time) {		
		SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());		
		String startStr = sdf.format(time);	
		return startStr;
	}
	
	/**
	 * Returns one pattern for each way of keeping entryPrecision characters of the plate, with the
	 * other positions replaced by underscores: ABC with 2 gives _BC, A_C and AB_. A precision of 0
	 * gives all underscores, one above the plate length gives an empty list, and repeated
	 * characters can produce duplicate patterns.
	 */
	public static List<String> getLicenseCondition(String license, int entryPrecision) {
		List<String> conditions = new ArrayList<>();
		char[] licenseChar = license.toCharArray();
		char[] subLicenseChar = new char[licenseChar.length];
		recursion(licenseChar, licenseChar.length, entryPrecision, subLicenseChar, conditions);
		return conditions;
	}

	/**
	 * Arrangement and combination algorithm
	 * @param licenseChar
	 *            enumeration characters
	 * @param length
	 *            enumerate the length of the characters
	 * @param entryPrecision
	 *            enumeration depth
	 * @param subLicenseChar
	 *            placed in the middle of the results of the array
	 * @param conditions
	 */
	public static void recursion(char[] licenseChar, int length, int entryPrecision, char[] subLicenseChar,
			List<String> conditions) {
		// Depth 0 means every slot of subLicenseChar from 0 to the original precision minus one is
		// filled, in plate order.
		if (entryPrecision == 0) {
			int i = 0;
			String license = "";
			for (int j = 0; j < licenseChar.length; j++) {
				// Walks the plate and consumes the chosen characters in order, matching by
				// character value. The unused slots of subLicenseChar hold the char 0, which no
				// plate character matches, so positions after the last chosen one become
				// underscores.
				if (licenseChar[j] == subLicenseChar[i]) {
					license += subLicenseChar[i];
					i++;
				} else {
					license += "_";
				}
			}
			conditions.add(license);
		} else {
			// Slot entryPrecision-1 takes the character at index i-1, and the recursive call may
			// only choose from indices below it. Chosen characters therefore keep their plate
			// order and each combination appears once, starting with those nearest the end.
			for (int i = length; i >= entryPrecision; i--) {
				subLicenseChar[entryPrecision - 1] = licenseChar[i - 1];
				recursion(licenseChar, i - 1, entryPrecision - 1, subLicenseChar, conditions);
			}
		}
	}

	/**
	 * Remove leading, trailing and repeated commas
	 */
	public static String replaceExComma(String str) {
		// The leading and trailing alternatives capture no group, so $1 inserts nothing and those
		// commas vanish; inner runs keep their one captured comma. Example: ,,a,,,b, becomes a,b.
		return str.replaceAll("(?:^,+)|(?:,+$)|(,),+", "$1");
	}

	/**
	 * According to the month acquiring the month of the first day
	 * @param month
	 * Month
	 * @return
	 */
	public static Date getFirstDayOfMonth(int month) {
		// month is 1-based and applies to the current year. The lenient calendar turns month 13
		// into January of the next year, and the result is midnight of day 1.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month - 1);
		int minDays = calendar.getMinimum(Calendar.DATE);
		calendar.set(Calendar.DATE, minDays);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * According to the number of the month to get the month, the last day
	 * @param month
	 * @return
	 */
	public static Date getLastDayOfMonth(int month) {
		// Ends at 23:59:59.999 of the last day so the value can serve as an inclusive upper bound.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month - 1);
		int maxDays = calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DATE, maxDays);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}

	/**
	 * Get the number of days of the current month
	 * @return
	 */
	public static int getCurrentMonthDayCount() {
		// roll wraps within the month without changing the month, so moving day 1 back by one
		// lands on the last day; a leap-year February gives 29.
		Calendar calendar = Calendar.getInstance();
		// set up the day of the month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		int maxDate = calendar.get(Calendar.DAY_OF_MONTH);
		return maxDate;
	}
	
	
	/**
	 * Set the time type to string type (HHMMMSS) into (hhmm)
	 * @param time
	 * @return
	 */
	public static String setTimeToString(Time time){
		// Time.toString gives hh:mm:ss, so 08:05:00 becomes 0805 and the seconds are dropped.
		String[] timeArray = time.toString().split(":");
		return timeArray[0]+timeArray[1];
	}
	
	/**
	 * String format conversion into time, like 1234 into 12:34
	 * @param timeString
	 * @return
	 */
	public static String getStringToTime(String timeString) {		
		// Padding to four digits first makes 930 become 0930 and then 09:30. A non-numeric string
		// throws NumberFormatException, and five digits keep only the first four, so 12345 gives
		// 12:34.
		String format = String.format("%04d", Integer.parseInt(timeString));
		return format.substring(0,2)+":"+format.substring(2,4);
	}
	
	/**
	 * Set the event type, controller control event type table and software event type table needs for phase corresponding
	 * @param devEvent
	 * @return
	 */
	public static Short getSoftEventByDevEvent(String devEvent){
		// Codes 103 and 105 both map to 1, and unknown codes return null. A null devEvent throws
		// NullPointerException, since a switch on a String calls hashCode.
		Short softEvent=null;
		switch (devEvent) {
		case "101":
			// Software events for ordinary open door events
			softEvent= 8;
			break;
		case "103":
			// Software events for vehicle archiving the event is the admin pass
			softEvent= 1;
			break;
		case "107":
			// Software events for fire alarm and door open the gate
			softEvent= 10;
			break;
		case "108":
			// Software events for exciting door is released
			softEvent= 5;
			break;
		case "109":
			// Software event for door operation
			softEvent= 7;
			break;
		case "110":
			// Software events for admin events
			softEvent= 2;
			break;
		case "105":
			 // Parking clearing license software events archived events
			softEvent = 1;
			break;
		default:
			break;
		}
		return softEvent;
	}
	
	/**
	 * Get year, month, day format (yyyy-MM-dd) yyyy-MM-dd HH:mm:ss format of time conversion is
	 */
	public static Timestamp getShortTimestamp(Date date){
		// Formatting and then parsing with the system short date format drops the time of day
		// whenever that format holds only date fields, turning a morning value into midnight of
		// the same day. A ParseException is rethrown unchecked.
		try {
			// Get the set information format system
			SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysShortDataFmt());
			String nowDateString = sdf.format(date);// format with yyyy-mm-dd
			date = sdf.parse(nowDateString);// into date time
			Timestamp timestamp = new Timestamp(date.getTime());
			return timestamp;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Only in lprCamera mode, the message is stored under PARK_CALLBACK_VOICEVIEW_ plus a random
	 * UUID, so successive calls never overwrite each other, and then startThread is called. In
	 * accReader mode the call does nothing.
	 */
	public static void setVoiceAndViewToRedis(ParkDevice parkDevice,String content1,String content2,String voiceContNew,String voiceContOld,boolean isVoiceCarNumber) {
		//When working in camera mode is
		String runMode = PropertiesUtil.getValue("park.runningMode");
		if (runMode.equals("lprCamera")) {
			JSONObject msgJson = new JSONObject();
			JSONObjectUtil.setToJson(msgJson, "devIp", parkDevice.getIpAddress());
			JSONObjectUtil.setToJson(msgJson, "devType", parkDevice.getDisplayType());
			JSONObjectUtil.setToJson(msgJson, "content1", content1); // line 1
			JSONObjectUtil.setToJson(msgJson, "content2", content2); // line 2
			JSONObjectUtil.setToJson(msgJson, "voiceContNew", voiceContNew); // Voice broadcast
			JSONObjectUtil.setToJson(msgJson, "voiceContOld", voiceContOld); // Voice broadcast
			JSONObjectUtil.setToJson(msgJson, "isVoiceCarNumber", isVoiceCarNumber); // Voice broadcast
			ParkRedisUtil.setJson("PARK_CALLBACK_VOICEVIEW_" + UUID.randomUUID().toString(),msgJson);
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			controllerHolderInit.startThread();
		}
	}
	
	/**
	 * Appends devName and a comma when ret is negative, so repeated calls build a list such as
	 * dev1,dev2, whose trailing comma replaceExComma can remove. A missing ret is printed and
	 * skipped.
	 */
	public static void getDevResult(JSONObject retJson, String devName, StringBuffer result) {
		try {
			if (retJson.getInt("ret") < 0) {
				result.append(devName).append(",");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Current mode is the online summary
	 * @return
	 */
	public static boolean isOnlineFlag(){
		boolean onlineFlag = false;		
		// Only 0 means online. setParkRunningMode writes 1 when switching to accReader.
		if("0".equals(PropertiesUtil.getValue("park.onlineFlag"))) {
			onlineFlag= true;
		}	
		return onlineFlag;
	}

	/**
	 * Read data from redis and transfer to object
	 * @param key
	 * @param clazz
	 * @return
	 */
	public static Object getRedisToObject(String key,Class clazz) {
		Object object =null;
		try {
			// The PARK_CARTYPE_CODE_ prefix is fixed, so only car type records are read; any
			// exception during conversion yields null.
			object =JSONObjectUtil.jsonToBean(clazz, ParkRedisUtil.getJson("PARK_CARTYPE_CODE_" + key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Determine whether it meets the conditions to send control equipment
	 * @param devObj
	 * @return
	 */
	public static int isSendToDev(JSONObject devObj) {
		int ret=-1;	
		try {
			// Returns 0 only for a non-null object whose state is exactly onLine. A null object
			// gives -1, and a missing state field is caught and also gives -1.
			if (Validator.isNotNull(devObj)&&devObj.getString("state").equals("onLine")) {
				ret=0;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return ret;
	}

	/**
	 * Whether displaying the parking space is enabled
	 * @return
	 */
	public static boolean displayParkingSpace() {
		if ("true".equals(PropertiesUtil.getValue("park.displayParkingSpace"))) {
			return true;
		}else {
			return false;
		}
	}
	

	/** Thailand GB encoding
	 * @param content
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] gbEncodingForThai(String content) throws UnsupportedEncodingException{
		// Characters up to 127 take one byte and the others two. The two bytes come from the
		// big-endian UTF-16 output of the unicode charset, skipping its two-byte byte order mark,
		// so U+0E01 is written as 0x0E then 0x01.
		char[] charAry = content.toCharArray();
		int charLength=0;
		// Counted the number of English characters
		for (char ch : charAry) {
			if(ch < 127){
				charLength++;
			}
		}
		// Specify the total array length
		int length = charLength+(charAry.length-charLength)*2;
		byte[] dataByte=new byte[length];
		int j=0;
		for (int i = 0; i < charAry.length; i++) {
			if(charAry[i]<=127){
				dataByte[j]=(byte) charAry[i];			
			}else {
				// Convert to unicode
				byte[] tempByte = String.valueOf(charAry[i]).getBytes("unicode");	
				// j advances once here and once more after the branch, keeping the write position
				// aligned with the two-byte width counted above.
				dataByte[j] = tempByte[2];
				dataByte[j+1] = tempByte[3];
				j++;
			}
			j++;
		}
		return dataByte;
	}
	
	/** Turkey GB encoding
	 * @param content
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] gbEncodingForTurkey(String content) throws UnsupportedEncodingException{
		// Cut deleted TL text blank characters
		if(content.contains("₺")){
			content=content.trim();
		}
		// Counted the number of English characters
		int charLength=0;
		// The text is encoded with the ISO-8859-9 charset, and those bytes are copied into the
		// output one per position.
		byte[] byteAry = content.getBytes("iso-8859-9");
		for (byte b : byteAry) {
			if(b<255){
				charLength++;
			}
		}
		// Specify the total array length
		int length = charLength+(byteAry.length-charLength)*2;
		byte[] dataByte=new byte[length];
		int j=0;
		for ( int i = 0; i < byteAry.length; i++) {
			if(byteAry[i]<=255){
				dataByte[j]=byteAry[i];	
				// When the text holds the lira sign, the first output byte is overwritten with a
				// fixed value, so the sign must lead the trimmed text for the replacement to land
				// on it.
				if(content.contains("₺")){	
					// The TL changed Turkey's signs
					dataByte[0] = -120;
				}		
			}else {
				// Convert to unicode
				byte[] tempByte = String.valueOf(byteAry[i]).getBytes("unicode");
				dataByte[j] = tempByte[2];
				dataByte[j+1] = tempByte[3];
				j++;
			}
			j++;
		}
		return dataByte;
	}
	
	/** Spanish GB encoding
	 * @param content
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] gbEncodingForSpanish(String content) throws UnsupportedEncodingException{
		// Trim text containing these currency signs
		if(content.contains("﷼")|| content.contains("₮") || content.contains("جنيه")){
			content=content.trim();
		}
		// Same scheme as gbEncodingForThai with the one-byte range raised to 255, so Latin-1
		// letters such as ñ are written as a single byte.
		char[] charAry = content.toCharArray();
		int charLength=0;
		// Counted the number of English characters
		for (char ch : charAry) {
			if(ch <= 255){
				charLength++;
			}
		}
		// Specify the total array length
		int length = charLength+(charAry.length-charLength)*2;
		byte[] dataByte=new byte[length];
		int j=0;
		for (int i = 0; i < charAry.length; i++) {
			if(charAry[i]<=255){
				dataByte[j]=(byte) charAry[i];			
			}else {
				// Convert to unicode
				byte[] tempByte = String.valueOf(charAry[i]).getBytes("unicode");	
				dataByte[j] = tempByte[2];
				dataByte[j+1] = tempByte[3];
				j++;
			}
			j++;
		}
		// Eight leading bytes are replaced by two fixed bytes, shrinking the array by six. This
		// assumes the trimmed text starts with the four-letter word, which the loop above writes
		// as eight bytes.
		if(content.contains("جنيه")){
			// Replace the leading currency word with a two-byte sign
			byte[] byteEmpt = new byte[length-6];  
			byteEmpt[0]=-106;
			byteEmpt[1]= 39;
			int t=2;
			for(int q=8; q<dataByte.length; q++){        
			    byteEmpt[t] = dataByte[q];
			    t++;
			}			
	        return byteEmpt;	      
		}
		return dataByte;
	}
	
	public static void main(String[] args) throws JSONException, DeploymentException, IOException, URISyntaxException {
	
	}

	/**
	 * Whether the inspection date formatting
	 * @param str 
	 * @return 
	 */
	public static boolean verifyDateFomatt(String str) {
		// Verify flag
		boolean dateFlag;
		
		// Regex check yyyy-MM-dd
		String regex = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
		// The regex checks only the yyyy-MM-dd shape, including four-digit years and two-digit
		// fields.
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(str);
		dateFlag = m.matches();
		if(!dateFlag){
			return false;
		}
		
		// Check whether for time
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects impossible values that match the shape, such as month 13 or
		// day 30 of February, instead of rolling them into the next month.
		formatter.setLenient(false);
		try {
			formatter.parse(str);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	

	/**
	 * Verify plate
	 * @param carNumber
	 * @return
	 */
	public static boolean verifyCarNumber(String carNumber) {
		// Get the configured province prefixes
		String carLicensePlate = PropertiesUtil.getProperties().getProperty("park.province");
		// The first character must occur in the park.province list. An empty carNumber throws
		// StringIndexOutOfBoundsException here.
		String carArea = carNumber.substring(0, 1);
		if (!carLicensePlate.contains(carArea)) {
			return false;
		}
		
		// Regex checking
		String regex = "[A-Z]{1}[A-Z0-9]{4,5}[0-9_A-Z\\u4e00-\\u9fa5]{1}";
		Pattern pattern = Pattern.compile(regex);
		
		// Start the regex check
		carNumber = carNumber.substring(1, carNumber.length());
		Matcher m = pattern.matcher(carNumber);
		boolean flag = m.matches();			
		return flag;
	}
}

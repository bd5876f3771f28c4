/*
 * Serves the mobile app's parking queries. Each list method gets one page of entities from a DAO,
 * a biz service or an HQL query, copies chosen fields into a JSONObject per entity with
 * JSONObjectUtil.setToJson, and returns the JSONArray. Some methods instead return a string built
 * by ParkMessageUtils that wraps the array together with a total count. The matching count methods
 * pass straight through to DAOs, so the app pairs each list call with its count call to page. The
 * authorization and person queries first call AuthPermUtil.skipWebVerification, then restrict rows
 * by the caller's departments. Entry photos are shrunk once into an app cache folder on disk and
 * sent as Base64.
 */
package com.zk.park.app.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.app.biz.IParkAppBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.dao.IParkAuthorizeDao;
import com.zk.park.dao.IParkCarDelayDao;
import com.zk.park.dao.IParkCarNumberDao;
import com.zk.park.dao.IParkChannelDao;
import com.zk.park.dao.IParkEntranceAreaDao;
import com.zk.park.dao.IParkParkingMeterDao;
import com.zk.park.dao.IParkParkingSpaceDao;
import com.zk.park.dao.IParkPavilioDao;
import com.zk.park.dao.IParkPersonDao;
import com.zk.park.dao.IParkRecordinDao;
import com.zk.park.dao.IParkVidChannelDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkMessageUtils;
import com.zk.pers.biz.IPersPersonBiz;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.shiro.SecurityUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; every collaborator below is injected by field, so the class holds no
 * request state of its own.
 */
@Service
public class ParkAppBiz implements IParkAppBiz {

    /**
     * Looks up the entry record behind a charge, so the charge detail can show its check-in time.
     */
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;

    @Autowired
    private IParkParkingMeterDao parkParkingMeterDao;


    @Autowired
    private IParkRecordinDao parkRecordinDao;

    /**
     * Gives the parking lot name for each entry record in getParkRecordin.
     */
    @Autowired
    private IParkParkingLotBiz parkParkingLotBiz;

    @Autowired
    private IParkChannelDao parkChannelDao;

    @Autowired
    private IParkPavilioDao parkPavilioDao;

    @Autowired
    private IParkCarDelayDao parkCarDelayDao;

    @Autowired
    private IParkAuthorizeDao parkAuthorizeDao;

    @Autowired
    private IParkPersonDao parkPersonDao;

    @Autowired
    private IParkCarNumberDao parkCarNumberDao;

    @Autowired
    private IParkEntranceAreaDao parkEntranceAreaDao;

    /**
     * Gives the filtered person total for getParkPerson.
     */
    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Autowired
    private IParkParkingSpaceDao parkParkingSpaceDao;

    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;

    /**
     * Turns the space id in getParkEntranceArea into the parking area that limits the entrance
     * areas returned.
     */
    @Autowired
    private IParkParkingSpaceBiz parkParkingSpaceBiz;

    @Autowired
    private IParkVidChannelDao parkVidChannelDao;

    //-------------------------------APP接口---start--------------------------------------------------

    @Override
    public JSONArray getParkChargeDetail(String carNoOrOperator, Timestamp startTime, Timestamp endTime, int pageNo, int pageSize) {
        // Builds one JSON object per charge (meter) record of the page: id, car number, collector
        // name, duty id and name, received amount, and check-in and check-out times. The DAO does
        // the filtering by carNoOrOperator and time range, and the paging.
        JSONArray jsonArray = new JSONArray();
        //获取Dao层数
        List<ParkParkingMeter> parkingMeters =  parkParkingMeterDao.getParkChargeDetail(carNoOrOperator,startTime,endTime,pageNo,pageSize);
        for (ParkParkingMeter parkingMeter : parkingMeters) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson,"id",parkingMeter.getId());
            // A null car number or the literal "Empty" is sent as "", so the app never shows the
            // placeholder.
            if (!Validator.isNull(parkingMeter.getParkRecordout().getCarNumber())&&!parkingMeter.getParkRecordout().getCarNumber().equals("Empty")){
                JSONObjectUtil.setToJson(retJson,"carNumber",parkingMeter.getParkRecordout().getCarNumber());
            }else{
                JSONObjectUtil.setToJson(retJson,"carNumber","");
            }
            //收费员的名字
            String username = parkingMeter.getParkRecordout().getUserName();
            // The collector name falls back to "" when it is null or blank.
            JSONObjectUtil.setToJson(retJson,"userName", Validator.isNotNull(username)?username:"");
            JSONObjectUtil.setToJson(retJson,"dutyId",parkingMeter.getParkRecordout().getDutyId());
            JSONObjectUtil.setToJson(retJson,"dutyName",parkingMeter.getParkRecordout().getDutyName());
            JSONObjectUtil.setToJson(retJson,"receiveAmount",parkingMeter.getReceiveAmount());
            //获取入场时间
            Timestamp checkInTime = null;
            if (Validator.isNotNull(parkingMeter.getRecordinId())) {
                ParkRecordin parkRecordin = parkRecordinBiz.get(parkingMeter.getRecordinId());
                if (Validator.isNotNull(parkRecordin)) {
                    checkInTime = parkRecordin.getCheckInTime();
                }
            }
            //获取离场时间
            Timestamp checkOutTime = parkingMeter.getParkRecordout().getCheckOutTime();
            JSONObjectUtil.setToJson(retJson,"checkInTime",Validator.isNotNull(checkInTime)?ParkCommonUtil.formatTime(checkInTime): PageUtil.i18n("${park_ChargeDetail_NoCheckInTime}"));
            // Check-out time is read straight from the exit record and formatted without a null
            // fallback.
            JSONObjectUtil.setToJson(retJson,"checkOutTime",ParkCommonUtil.formatTime(checkOutTime));
            jsonArray.put(retJson);
        }
        return jsonArray;
    }

    @Override
    public int getDetailCountBycarNoOrOperator(String carNoOrOperator, Timestamp startTime, Timestamp endTime) {
        // Counts the same carNoOrOperator and time filter used by getParkChargeDetail, so the app
        // can work out the page total.
        return parkParkingMeterDao.getDetailCountBycarNoOrOperator(carNoOrOperator,startTime,endTime);
    }


    @Override
    public JSONArray getParkRecordin(String carNumber, Timestamp startTime, Timestamp endTime, int pageNo, int pageSize) {
        // Returns one page of entry records: id, Base64 thumbnail of the entry photo, car number,
        // parking lot id and name, and check-in time.
        JSONArray jsonArray = new JSONArray();
        //获取Dao层数
        List<ParkRecordin> parkRecordins =  parkRecordinDao.getParkRecordin(carNumber,startTime,endTime,pageNo,pageSize);
        for (ParkRecordin parkRecordin : parkRecordins) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson,"id",parkRecordin.getId());
            //-------获取入场的抓拍图片返回图片的BASE64格式，进行压缩，根据APP需要进行图片压缩---start
            String firPath = ApplicationContextUtil.getValue("park.photoSavePath");//保存的图片背景路径
            String secPath = ApplicationContextUtil.getValue("park.photoFixPath");//存入记录保存的路径
            String appSecPath = "BioSecurityFile\\appPark\\";   //app压缩图片的路径
            //原始图片的路径
            String filePath = parkRecordin.getPhotoPathIn();
            // Example: with relative path a\b.jpg, the copy is written to photoSavePath followed
            // by BioSecurityFile\appPark\a\b.jpg.
            String fullPath =firPath+secPath+filePath;
            //压缩后保存的链接地址
            String appFullPath = firPath+appSecPath+filePath;
            //获取压缩后图片的路径
            File appPhotofile = new File(appFullPath);
            // The parent folders must exist before Thumbnails writes the output file.
            if (!appPhotofile.getParentFile().exists()){
                appPhotofile.getParentFile().mkdirs();
            }
            File file = new File(fullPath);
            // Compresses only when no cached copy exists and the original exists, so later calls
            // reuse the file. Scale 0.15 shrinks each side to 15 percent (1920x1080 becomes
            // 288x162); quality 0.9 sets the encoder quality.
            if (!appPhotofile.exists()&&file.exists()){
                //scale是比例压缩，outputQuality是质量压缩；
                try {
                    Thumbnails.of(fullPath).scale(0.15f).outputQuality(0.9f).toFile(appFullPath);
                } catch (IOException e) {
                    // A failed compression is only printed and the record is still returned; if no
                    // file was written, photoPathIn becomes "".
                    e.printStackTrace();
                }
            }
            //-------获取入场的抓拍图片返回图片的BASE64格式，进行压缩，根据APP需要进行图片压缩---end
            if (appPhotofile.exists()){
                // Sends the compressed file, not the original, so the payload stays small.
                String imgBase64Str = BaseImgEncodeUtil.encodeBase64(appFullPath);
                JSONObjectUtil.setToJson(retJson,"photoPathIn",imgBase64Str);
            }else{
                JSONObjectUtil.setToJson(retJson,"photoPathIn","");
            }
            // Same rule as the charge detail: a null car number or "Empty" is sent as "".
            if (!Validator.isNull(parkRecordin.getCarNumber())&&!parkRecordin.getCarNumber().equals("Empty")){
                JSONObjectUtil.setToJson(retJson,"carNumber",parkRecordin.getCarNumber());
            }else{
                JSONObjectUtil.setToJson(retJson,"carNumber","");
            }
            JSONObjectUtil.setToJson(retJson,"parkingLotId",parkRecordin.getParkingLotId());
            // The lot name is fetched with one biz call per row.
            JSONObjectUtil.setToJson(retJson,"parkingLotName",parkParkingLotBiz.get(parkRecordin.getParkingLotId()).getName());
            JSONObjectUtil.setToJson(retJson,"checkInTime",ParkCommonUtil.formatTime(parkRecordin.getCheckInTime()));
            jsonArray.put(retJson);
        }
        return jsonArray;
    }

    @Override
    public int getRecordinCountByCarNumber(String carNumber, Timestamp startTime, Timestamp endTime) {
        // Count for the same car number and time filter as getParkRecordin.
        return parkRecordinDao.getRecordinCountByCarNumber(carNumber,startTime,endTime);
    }


    @Override
    public JSONArray getParkChannel(int pageNo, int pageSize) {
        // Returns one page of channels, each with its pavilio id, name and manual-open flag copied
        // from the owning pavilio.
        JSONArray jsonArray = new JSONArray();
        //获取Dao层数
        List<ParkChannel> ParkChannels =  parkChannelDao.getParkChannel(pageNo,pageSize);
        for (ParkChannel ParkChannel : ParkChannels) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson,"id",ParkChannel.getId());
            JSONObjectUtil.setToJson(retJson,"name",ParkChannel.getName());
            JSONObjectUtil.setToJson(retJson,"parkPavilioId",ParkChannel.getParkPavilio().getId());
            JSONObjectUtil.setToJson(retJson,"parkPavilioName",ParkChannel.getParkPavilio().getName());
            JSONObjectUtil.setToJson(retJson,"opengagebyhandFlag",ParkChannel.getParkPavilio().getOpengagebyhandFlag());
            //返回0，表示处于广告状态
            JSONObjectUtil.setToJson(retJson, "state", ParkChannel.getState());
            jsonArray.put(retJson);
        }
        return jsonArray;
    }

    @Override
    public int getParkChannelCount() {
        // Total channel count for paging getParkChannel.
        return parkChannelDao.getParkChannelCount();
    }


    @Override
    public JSONArray getParkPavilio(int pageNo, int pageSize) {
        // Returns one page of pavilios. The id is sent under both "id" and "parkPavilioId", and
        // the parking area type is read through entrance area, then parking area.
        JSONArray jsonArray = new JSONArray();
        //获取Dao层数
        List<ParkPavilio> ParkPavilios = parkPavilioDao.getParkPavilio(pageNo,pageSize);
        for (ParkPavilio ParkPavilio: ParkPavilios) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson,"id",ParkPavilio.getId());
            JSONObjectUtil.setToJson(retJson,"parkPavilioId",ParkPavilio.getId());
            JSONObjectUtil.setToJson(retJson,"name",ParkPavilio.getName());
            JSONObjectUtil.setToJson(retJson,"parkParkingAreaType",ParkPavilio.getParkEntranceArea().getParkParkingArea().getAreaType());
            JSONObjectUtil.setToJson(retJson,"ipAddress",ParkPavilio.getIpAddress());
            JSONObjectUtil.setToJson(retJson,"parkEntranceAreaId",ParkPavilio.getParkEntranceArea().getId());
            JSONObjectUtil.setToJson(retJson,"parkEntranceAreaName",ParkPavilio.getParkEntranceArea().getName());
            JSONObjectUtil.setToJson(retJson,"widechannelFlag",ParkPavilio.getWidechannelFlag());
            jsonArray.put(retJson);
        }
        return jsonArray;
    }

    @Override
    public int getParkPavilioCount() {
        // Total pavilio count for paging getParkPavilio.
        return parkPavilioDao.getParkPavilioCount();
    }

    @Override
    public String isExistNameAndIp(String id, String name, String ipAddress) {
        // Returns "" when the new name and IP are free, otherwise a ParkMessageUtils error text. A
        // null value, or one equal to the pavilio's current value, skips its check. If both
        // conflict, the IP message replaces the name message because it is assigned last.
        String dataMsg = "";
        // The id must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        ParkPavilio pavilio = (ParkPavilio) parkPavilioDao.get(Integer.valueOf(id));
        //存在该道闸名字
        if (Validator.isNotNull(name) && !pavilio.getName().equals(name) && null != parkPavilioDao.findUniqueBy("name",name)) {
            dataMsg = ParkMessageUtils.error(PageUtil.i18n("${park_exitPavilioName}"));
        }
        //存在该道闸ip
        if (Validator.isNotNull(ipAddress) && !pavilio.getIpAddress().equals(ipAddress) &&  null != parkPavilioDao.findUniqueBy("ipAddress",ipAddress)) {
            dataMsg = ParkMessageUtils.error(PageUtil.i18n("${park_exitPavilioIpAddress}"));
        }
        return dataMsg;
    }




    @Override
    public JSONArray getParkEntranceArea(int pageNo, int pageSize, String parkEntranceAreaName, String parkParkingAreaType,String parkSpaceId) {
        // Lists entrance area ids and names, filtered by name and parking area type, and
        // optionally limited to the area of one parking space.
        JSONArray jsonArray = new JSONArray();
        ParkParkingArea parkParkingArea = null;
        //获取车位信息，剔除掉相匹配区域下的非停车区域
        if (!"-1".equals(parkSpaceId)){
            ParkParkingSpace parkParkingSpace = parkParkingSpaceBiz.get(Integer.valueOf(parkSpaceId));
            parkParkingArea = parkParkingSpace.getParkParkingArea();
        }
        //获取Dao层数
        List<ParkEntranceArea> parkEntranceAreaList = parkEntranceAreaDao.getParkEntranceAreas(pageNo,pageSize,parkEntranceAreaName,Short.parseShort(parkParkingAreaType),parkParkingArea);
        for (ParkEntranceArea parkEntranceArea : parkEntranceAreaList) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson,"parkEntranceAreaId",parkEntranceArea.getId());
            JSONObjectUtil.setToJson(retJson,"parkEntranceAreaName",parkEntranceArea.getName());
            jsonArray.put(retJson);
        }
        return jsonArray;
    }


    @Override
    public int getParkEntranceAreaCount(String parkEntranceAreaName) {
        // Counts entrance areas by name only; the type and space filters of getParkEntranceArea
        // are not applied here.
        return parkEntranceAreaDao.getParkEntranceAreaCount(parkEntranceAreaName);
    }

    @Override
    public String getParkCarDelay(int pageNo, int pageSize, String token) {
        // Lists fixed-type authorizations whose end time is no later than now plus the configured
        // warning days. Each carries car type, car number, owner name and remaining days, wrapped
        // with a total count.
        AuthUser authUser = ParkMessageUtils.getParkAuthUser(token);
        JSONArray jsonArray = new JSONArray();
        //获取该日期内的定期用户，预警时间
        Properties appConfig = PropertiesUtil.getProperties();
        // Reads the warning window in days from park.fixedCarWarningDay; a missing or non-numeric
        // value makes Integer.valueOf throw.
        int carWarnTime = Integer.valueOf(appConfig.getProperty("park.fixedCarWarningDay"));
        //isAuthVerfication = true,解开dao层的验证
        AuthPermUtil.skipWebVerification();
        //判断条件
        String conditional = null;
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf  =new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
        // The cutoff is now plus carWarnTime days. With 7 days at 10:00 on day D, any end time up
        // to D+7 10:00 matches, already expired ones included.
        cal.add(Calendar.DATE, carWarnTime);
        // On Oracle the column is formatted with to_char before comparison; other drivers compare
        // the column with the literal directly. Both sides use the system long date format.
        if(PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")){

            sb.append(" and to_char(e.endTime,'yyyy-mm-dd HH24:mi:ss') <='" +sdf.format(cal.getTime())+"'");

        }else{

            sb.append(" and e.endTime <='" +sdf.format(cal.getTime())+"'");
        }
        sb.append(" and parkCarType.type =" + ParkConstUtil.CAR_TYPE_FIX);
        conditional = sb.toString();
        // Offset of the first row from a 1-based page number: pageNo 3 with pageSize 10 starts at
        // row 20.
        int start = (pageNo-1)*pageSize;
        List<ParkAuthorize> parkAuthorizes=null;
        Date nowDate = new Date();
        String nowDateString = sdf.format(nowDate);
        int totalCount = 0;
        try {
            nowDate = sdf.parse(nowDateString);
            String hql = "from ParkAuthorize e where 1=1 " + conditional;
            // A non-superuser with at least one department sees only owners in departments linked
            // to that user. Superusers and users with no departments get no extra filter.
            if (!authUser.getIsSuperuser()&&authUser.getDeptSet().size()>0){
                hql += " and parkPerson.person.dept.id in(SELECT pd.id from PersDepartment pd join pd.authUserSet au where au.id = "+authUser.getId()+")";
            }
            parkAuthorizes =  parkAuthorizeDao.findLimit(hql,start,pageSize,null);
            for (ParkAuthorize parkAuthorize:parkAuthorizes) {
                JSONObject retJson = new JSONObject();
                JSONObjectUtil.setToJson(retJson,"id",parkAuthorize.getId());
                JSONObjectUtil.setToJson(retJson,"parkCarTypeId",parkAuthorize.getParkCarType().getId());
                JSONObjectUtil.setToJson(retJson,"parkCarTypeName",parkAuthorize.getParkCarType().getName());
                //车牌号
                ParkCarNumber parkCarNumber = parkAuthorize.getParkCarNumber();
                JSONObjectUtil.setToJson(retJson,"parkCarNumber",Validator.isNotNull(parkCarNumber)?parkCarNumber.getCarNumber():"");
                //车主姓名
                ParkPerson parkPerson = parkAuthorize.getParkPerson();
                if (Validator.isNotNull(parkPerson)) {
                    String name = ParkMessageUtils.getParkPersonName(parkPerson);
                    JSONObjectUtil.setToJson(retJson,"parkPersonName",name);
                }else{
                    JSONObjectUtil.setToJson(retJson,"parkPersonName","");
                }
                //剩余预警天数
                int warnTime = ParkCommonUtil.getActiveTime(parkAuthorize);
                String warnDay =  warnTime + "";
                if (warnTime<=0){
                    warnDay = "PARK_EXPIRE";//说明到期了
                }
                JSONObjectUtil.setToJson(retJson,"warnTime",warnDay);
                jsonArray.put(retJson);
            }
            // The total comes from getParkCarDelayCount, not from the HQL above.
            totalCount = getParkCarDelayCount();
        } catch (Exception e) {
            // Any failure, including date parsing, is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return ParkMessageUtils.dataPage(totalCount,jsonArray);
    }

    @Override
    public int getParkCarDelayCount() {
        // Count used as the total in getParkCarDelay.
        return parkCarDelayDao.getParkCarDelayCount();
    }

    @Override
    public String getParkAuthorize(int pageNo, int pageSize, String token) {
        // Returns one page of authorizations, each with owner name, authorized entrance areas, car
        // type, car number, debt and end date, wrapped with a permission-aware total.
        AuthUser authUser = ParkMessageUtils.getParkAuthUser(token);
        JSONArray jsonArray =  new JSONArray();
        //isAuthVerfication = true,解开dao层的验证
        AuthPermUtil.skipWebVerification();
        List<ParkAuthorize> parkAuthorizes = null;
        int totalCount = 0;
        try{
            // Converts the 1-based page number to a row offset, as in getParkCarDelay.
            int start = (pageNo-1)*pageSize;
            String hql = "from ParkAuthorize e where 1=1";
            if (!authUser.getIsSuperuser()&&authUser.getDeptSet().size()>0){
                // The department filter keeps authorizations with no owner, as well as those whose
                // owner's department is linked to the user.
                hql += " and (e.parkPerson is null or e.parkPerson.id in(SELECT parkp.id from ParkPerson parkp join parkp.person pp join pp.dept pd join pd.authUserSet au where au.id = "+authUser.getId()+"))";
            }
            // Ordering by id keeps pages stable between calls.
            hql += " order by id asc";
            parkAuthorizes = parkAuthorizeDao.findLimit(hql, start, pageSize, null);
            for (ParkAuthorize parkAuthorize : parkAuthorizes ) {
                JSONObject retJson = new JSONObject();
                JSONObjectUtil.setToJson(retJson,"id",parkAuthorize.getId());
                //获取权限区域名
                Set<ParkEntranceArea> entranceAreas = parkAuthorize.getParkEntranceAreaSet();
                StringBuffer sb = new StringBuffer();
                for (ParkEntranceArea entranceArea : entranceAreas) {
                    sb.append(entranceArea.getName()).append(",");
                }
                //车主姓名
                ParkPerson parkPerson = parkAuthorize.getParkPerson();
                if (Validator.isNotNull(parkPerson)) {
                    String name = ParkMessageUtils.getParkPersonName(parkPerson);
                    JSONObjectUtil.setToJson(retJson,"parkPersonName",name);
                }else{
                    JSONObjectUtil.setToJson(retJson,"parkPersonName","");
                }
                JSONObjectUtil.setToJson(retJson,"entranceAreaName",Validator.isNotNull(sb.toString())?sb.substring(0,sb.length()-1):PageUtil.i18n("${park_authorize_noAuthorizeEntArea}"));
                JSONObjectUtil.setToJson(retJson,"parkCarTypeId",parkAuthorize.getParkCarType().getId());
                JSONObjectUtil.setToJson(retJson,"parkCarTypeName",parkAuthorize.getParkCarType().getName());
                JSONObjectUtil.setToJson(retJson,"parkCarNumber", Validator.isNotNull(parkAuthorize.getParkCarNumber())?parkAuthorize.getParkCarNumber().getCarNumber():"");
                // Debt falls back to "" when null.
                JSONObjectUtil.setToJson(retJson,"debt", Validator.isNotNull(parkAuthorize.getDebt())?parkAuthorize.getDebt():"");
                //结束时间
                Timestamp endTime = parkAuthorize.getEndTime();
                // Only the date part of the end time is sent (YYYY_MM_DD); a null end time becomes
                // "".
                JSONObjectUtil.setToJson(retJson,"endTime", Validator.isNotNull(endTime)? DateUtils.dateToString(endTime,DateUtils.DateStyle.YYYY_MM_DD):"");
                jsonArray.put(retJson);
            }
            // The total is counted by AuthPermUtil for ParkAuthorize with the same token.
            totalCount =  AuthPermUtil.countAllByUser(ParkAuthorize.class,token, null,null,null);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
        return ParkMessageUtils.dataPage(totalCount,jsonArray);
    }

    @Override
    public int getParkAuthorizeCount() {
        // Plain authorization count straight from the DAO.
        return parkAuthorizeDao.getParkAuthorizeCount();
    }

    @Override
    public String getParkPerson(int pageNo, int pageSize, String condition, String token) {
        // Returns one page of persons (id, display name, pin), searched by pin or name, and
        // wrapped with a total. The total comes from persPersonBiz.getPersonCountByPinAndName,
        // with the raw condition given as both pin and name and the user taken from the session.
        JSONArray jsonArray = new JSONArray();
        List<ParkPerson>  parkPersons = null;
        int totalCount  = 0;
        try {
            // The user is read from the Shiro session attribute "user" and used only for the total
            // count; the page query itself uses the token.
            AuthUser authUser = (AuthUser) SecurityUtils.getSubject()
                    .getSession().getAttribute("user");
            //isAuthVerfication = true,解开dao层的验证
            AuthPermUtil.skipWebVerification();
            /**
             * 英文版本下，获取英文版本的人员信息
             */
            String conditional = " and person.status=0 and person.personType=0 and person.dept.status=0";
            //这里可以根据condition的设计
            if (Validator.isNotNull(condition)) {
                //转义单引号，防止查询语句被注入
                String escapedCondition = condition.replace("'", "''");
                // The escaped term is matched as a substring of the pin or name; the parenthesis
                // opened here is closed in both branches. Example: O'Neil is written as O''Neil
                // inside the quoted pattern.
                StringBuffer sb = new StringBuffer();
                sb.append(" and (person.pin like '%"+escapedCondition+"%'");
                // Outside a zh_CN install, lastName is also searched.
                if (!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
                    sb.append(" or person.name like '%"+escapedCondition+"%' or person.lastName like '%"+escapedCondition+"%')");
                }else {
                    sb.append(" or person.name like '%"+escapedCondition+"%')");
                }
                conditional += sb.toString();
            }
            // Newest change time first, with pin descending to break ties.
            String orderBy = " order by person.changeTime desc, person.pin desc ";
            int start = (pageNo-1)*pageSize;
            // Paged through AuthPermUtil with the token, row offset, order and extra conditions.
            parkPersons =  AuthPermUtil.findAllByUserPage(ParkPerson.class, token, null, start, pageSize, orderBy, conditional,null);
            for (ParkPerson parkPerson : parkPersons) {
                JSONObject retJson = new JSONObject();
                JSONObjectUtil.setToJson(retJson,"personId",parkPerson.getPerson().getId());
                String personName = ParkMessageUtils.getParkPersonName(parkPerson);
                JSONObjectUtil.setToJson(retJson,"personName",personName);
                JSONObjectUtil.setToJson(retJson,"personPin",parkPerson.getPerson().getPin());
                jsonArray.put(retJson);
            }
            //过滤总数
            totalCount = persPersonBiz.getPersonCountByPinAndName(authUser, condition, condition);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ParkMessageUtils.dataPage(totalCount,jsonArray);
    }


    @Override
    public int getParkPersonCountByName(String conditional) {
        // Passes the condition to the DAO count unchanged.
        return parkPersonDao.getParkPersonCountByName(conditional);
    }

    @Override
    public JSONArray getCarNumberByPersonPin(String personPin) {
        // Lists the car numbers linked to a person pin as id and number pairs, passing the pin to
        // the DAO's getCarNumberByPerName.
        JSONArray retJsonArr= new JSONArray();
        List<ParkCarNumber> parkCarNumbers = parkCarNumberDao.getCarNumberByPerName(personPin);
        for (ParkCarNumber parkCarNumber : parkCarNumbers) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson, "carNumberId", parkCarNumber.getId());
            JSONObjectUtil.setToJson(retJson, "carNumberName", parkCarNumber.getCarNumber());
            retJsonArr.put(retJson);
        }
        return retJsonArr;
    }

    @Override
    public String getParkParkingSpace(int pageNo, int pageSize, String condition, ParkAuthorize parkAuthorize) {
        // Lists space id, space name and area name for the page. The result is wrapped with
        // dataArray only, so no total count is returned.
        JSONArray retJsonArr = new JSONArray();
        List<ParkParkingSpace> parkParkingSpaceList = parkParkingSpaceDao.getParkParkingSpaces(pageNo, pageSize, condition, parkAuthorize);
        for (ParkParkingSpace parkingSpace : parkParkingSpaceList) {
            JSONObject retJson = new JSONObject();
            JSONObjectUtil.setToJson(retJson, "parkSpaceId", parkingSpace.getId());
            JSONObjectUtil.setToJson(retJson, "parkSpaceName", parkingSpace.getSpaceName());
            JSONObjectUtil.setToJson(retJson, "parkAreaName", parkingSpace.getParkParkingArea().getName());
            retJsonArr.put(retJson);
        }
        return ParkMessageUtils.dataArray(retJsonArr);
    }

    @Override
    public List<Integer> getVidChannelIdByChannelId(int channelId) {
        // Returns the video channel ids bound to one channel, straight from the DAO.
        return parkVidChannelDao.getVidChannelIdByChannelId(channelId);
    }

    //-------------------------------APP接口---end----------------------------------------------------
}

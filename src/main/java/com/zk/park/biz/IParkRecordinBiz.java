/*
 * Declares the entry-record operations for ParkRecordin on top of IBaseBiz. ParkProcessParameter
 * is the object carried through an entry: checkinProcess, saveRecordin and getAuthByLicense all
 * take it. The entry steps are separate methods: checking the temporary or fixed authorization
 * area against a ParkChannel, resolving the authorization, saving the record with its garage,
 * opening a gate through openChannelGate and attaching a photo path by record id. Entry records
 * also arrive from device logs through saveRecordinByLog, with getMaxRecordinLogId giving the
 * highest log id already stored for a device. The remaining methods count or page entry records by
 * time, parking lot, shift or plate, mirroring IParkRecordoutBiz.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:进场的接口类
 */
public interface IParkRecordinBiz extends IBaseBiz<ParkRecordin> {
  /**
   * 查询符合条件的进场记录
   * @param carNumber 车牌号
   * @param pageSize 每页数量
   * @param states 状态集合
   * @param parkingLotId 停车场
   * @return
   */
  List<ParkRecordin> getRecordinInfo(String carNumber, int pageSize, List<Short> states, Integer parkingLotId);
  
  /**
   * 查询进场记录
   * @param pin  键值
   * @return 进场记录
   */
  List<ParkRecordin> getAllRecordin(List<String> andSpInvalidRecord, String pin);
  
  /**
   * 查询进场记录
   * @return 进场记录
   */
  List<ParkRecordin> getAllRecordin(List<String> objArr);

  /**
   * 将bean保存到数据库
   * @param processParameter 流程对象
   * @return 返回是否处理正确
   */
  boolean checkinProcess(ParkProcessParameter processParameter);

  /**
   * 更新进场记录的状态
   * @param increateBean
   * @return
   */
  boolean updateRecordinState(ParkRecordin increateBean);

  /**
   * 保存进场图片的路径
   * @param recordinId id
   * @param logFileSubDir 相对路径
   * @return 更新成功返回true
   */
  boolean updatePhotoPath(String recordinId, String logFileSubDir);

  /**
   * 判断是否符合临时车车库
   * @param acDocks 车库ID
   * @param channelBean 通道
   * @return true表示符合
   */
  boolean checkTempAuthArea(String acDocks, ParkChannel channelBean);

  /**
   * 判断是否符合固定车的权限区域
   * @param info 人员
   * @param channelBean 通道
   * @return
   */
  boolean checkFixedAuthArea(ParkPerson info, ParkChannel channelBean);

  /**
   * 定时统计停车场的总车位
   */
  void totalParkingLot();

  /**
   * 保存进场记录
   * @return
   */
  Integer saveRecordin(ParkProcessParameter processParameter, ParkChannel channelBean,
      Integer handNumIn, Short handState, Short ledState,
      ParkParkingArea parkingAreaBean);

  /**
   * 根据通道的运行模式决定该打开哪个车闸
   * @param devBean
   * @param accDoorBean
   */
  int openChannelGate(ParkDevice devBean, ParkAccDoor accDoorBean);

  /**
   * 定时统计进场记录
   */
  void statisticsRecord();

  /**
   * 今日入场手动数
   * @param duty
   * @return
   */
  Integer totalCarToday(Integer duty);

  /**
   * 获取当前班次，注销用户手动录入多少
   * @param pid
   * @return
   */
  Integer getHandNumInByDuty(Integer pid, Timestamp startTime,String isManualinput);

  /**
   * 根据时间和车牌查询该时间下面是否有该车牌
   * @param channelId 通道id
   * @param carNumber 车牌号
   * @param dateTime 时间
   * @return 场内信息
   */
  List<ParkRecordin> getRecordinByChannelAndLicense(Integer channelId, String carNumber, Timestamp dateTime);

  /**
   * 根据车牌号获取进场记录
   * @param carNumber 车牌号
   * @return 进场记录
   */
  List<ParkRecordin> getSearchNumber(String carNumber);

  /**
   * 获取某一车库某段时间内的进场的数量
   * @param startTimeCache 起始时间
   * @param endTimeCache 结束时间
   * @param lotId 停车场ID
   * @return 
   */
  Integer getCountByTimeAndLotId(Date startTimeCache, Date endTimeCache, Integer lotId);


  /**
   * 根据停车场ID获取页面的总进场记录数
   * @param startTime 开始时间
   * @param endTime 结束时间
   * @param parkingLotId 停车场ID
   * @return 总记录数
   */
  Long getRecordinCount(Timestamp startTime,Timestamp endTime,Integer parkingLotId);

  /**
   * 根据停车场ID获取页面的总进场记录
   * @param startTime 开始时间
   * @param endTime 结束时间
   * @param lotId 停车场ID
   * @param startIndex 起始记录
   * @param pageSize 每页数量
   * @return  进场记录
   */
  List<JSONObject> getRecordinJsonList(
      Timestamp startTime, Timestamp endTime,
      Integer lotId, Integer startIndex,
      Integer pageSize);

  /**
   * Resolves the authorization for carNumber in the context of the running entry process and the
   * chosen entrance area, returning one ParkAuthorize. IParkAuthorizeBiz.getAuthorByCarNumber, by
   * contrast, takes only the plate, so this overload can also weigh the area and process state
   * when it picks a match.
   */
  ParkAuthorize getAuthByLicense(ParkProcessParameter processParameter,
      ParkEntranceArea entrAreaBean, String carNumber);

  /**
   * 根据日志生成的进场记录
   * @param value 日志
   */
  void saveRecordinByLog(String value);
  
  /**
   * 查询最大的进场日志ID
   * @return
   */
  Integer getMaxRecordinLogId(String devipvalue);

  /**
   * 根据车辆ID和状态查询进场车辆信息
   * @param chekinId  车辆ID
   * @param status  状态
   * @return 进场车辆信息 
   */
  List<ParkRecordin> findByCheckinIdAndStatus(Integer chekinId, Short status);

  /**
   * 根据车牌号获取车主的名字
   * @param carNumber 车牌号
   * @return 车主名字
   */
  String getUserNameByCarNumber(String carNumber);

  /**
   * 获取场内车辆的分页列表
   * @param parkLotId
   * @param currentId
   * @return
   */
  Page getParkRecordinList(Integer parkLotId, Integer currentId);

}

/*
 * Declares the business operations for parking channels (ParkChannel) on top of the generic
 * IBaseBiz persistence methods. The channel methods link a channel to pavilions (ParkPavilio),
 * video channels (ParkVidChannel) and devices addressed by IP, and expose gate opening through
 * openRelieve. Callers can reach a channel three ways: through a pavilion object, a pavilion id,
 * or a device IP.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkVidChannel;

import java.util.List;

/*
 * 描述:通道设置的接口
 */
public interface IParkChannelBiz extends IBaseBiz<ParkChannel> {
  
  /**
   * Saves an edited channel for the given operator and returns a String result. Every extra
   * argument is a plain String, including files.
   */
  String edit(ParkChannel channelBean,String operator, String accessToken,
      String server, String filePath, String files,
      String noticeType);

  /**
   * @param channelBean
   * @param pavilioId
   * @param resVidChaList
   * @param chaIds
   * @param gateNums
   */
  void editRunningModeAccDoor(ParkChannel channelBean, String pavilioId,
      List<ParkVidChannel> resVidChaList, String chaIds, String gateNums);

  /**
   * 根据通道ID删除 通道 车闸 设备
   * @param chaIds
   */
  void del(String chaIds);

  /**
   * 查询二道闸匹配的通道
   * @return 通道
   */
  List<ParkChannel> getChannelByPavilio(ParkPavilio parkPavilio);

  /**
   * 判断是否存在LPR设备
   * @param pavilioId 亭子ID
   */
  boolean lprExistInAtt(Integer pavilioId);

  /**
   * 开闸放行
   * @param devIp 设备IP地址
   * @param sensitiveDevIp 地感设备Ip
   */
  void openRelieve(String devIp, String sensitiveDevIp);

  /**
   * 根据亭子ID获取二道闸匹配的通道
   * @return 通道
   */
  List<ParkChannel> getChannelByPavilioId(Integer pavilioId);
  
  /**
   * 根据设备IP地址获取通道信息
   * @param devIp 设备IP地址
   * @return 通道信息
   */
  ParkChannel getChannelByDevIp(String devIp);
  
  /**
   * 判断通道是否允许添加中央缴费
   * @param parkChannel 通道
   * @return True 表示允许添加，反之
   */
  boolean allowAddCentpay(ParkChannel parkChannel);

}

package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkDeviceOption;

/*
 * 描述:设备操作的业务接口
 */
public interface IParkDeviceOptionBiz extends IBaseBiz<ParkDeviceOption> {

  /**
   * 根据设备选项名和设备ip查找设备选项值
   * @param useValue 设备选项名
   * @param devipvalue 设备ip
   * @return
   */
  String getByOptionNameAndDevIp(String useValue, String devipvalue);
  
  /**
   * 根据设备的ip地址判断是否支持离线跨县服务
   * @param devId 设备的ip地址
   * @return 返回状态
   */
  int judgeSupportForeignOffline(String devId);

}

/*
 * Declares pavilion operations for ParkPavilio on top of IBaseBiz. They find devices and pavilions
 * by IP, id with an option name, or channel id. They also save an edited pavilion together with a
 * jsonASms string and return the saved log text.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;

import java.util.List;

/*
 * 描述:亭子的接口
 */
public interface IParkPavilioBiz extends IBaseBiz<ParkPavilio> {
   
  /**
   * 根据亭子找出关联设备
   * @param parkPavilioIP 亭子ip
   * @return 关联设备
   */
  List<ParkDevice> getParkDeviceByParkPavilio(String parkPavilioIP);
  
  /**
   * Filters pavilions by an Integer id and an option name. The parameter named parkPavilio is an
   * id, not a ParkPavilio object.
   */
  List<ParkPavilio> getPavilioByIdAndAvoption(Integer parkPavilio, String optionName);
  
  /**
   * 根据通道id查找对应的亭子
   * @param channelId 通道id
   * @param wideChannel
   * @return 返回亭子
   */
  List<ParkPavilio> getByIdAndWidechannel(Integer channelId, Short wideChannel);

  /**
   * 保存处理亭子
   * @param pavilioBean
   * @param jsonASms 
   * @return 返回保存的日志
   */
  String edit(ParkPavilio pavilioBean, String jsonASms);
  
  
  /**
   * 根据设备IP获取亭子集合 
   * @param devipvalue
   * @return
   */
  List<ParkPavilio> getPaviliosByDevIp(String devipvalue);
  
}

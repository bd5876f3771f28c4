/*
 * Declares booth (pavilio) queries: the devices under a set of booths, booths selected by entrance
 * option, by parking lot with a wide-channel flag, by lot, or by entrance, plus an unfiltered
 * paged listing with a count. The last two pair, with the count giving the total used to size the
 * pages.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;

import java.util.List;

public interface IParkPavilioDao extends IBaseDao<ParkPavilio>{
    /**
     * 根据岗亭查询对应的设备。
     * @param pavilioIds
     * @return
     * List<ParkDevice>
     * @Title: getParkDeviceByParkPavilio
     */
    List<ParkDevice> getParkDeviceByParkPavilio(String pavilioIds);

    /**
     * 获取特定停车场入口下指定选项的岗亭
     * @param avoptionId
     * @param type
     * @return
     * List<ParkPavilio>
     * @Title: getPavilioByIdAndAvoption
     */
    List<ParkPavilio> getPavilioByIdAndAvoption(Integer avoptionId, String type);

    /**
     * 获取特大型车道的某个车场下的入口岗亭
     * @param parkLotId
     * @param wideChannel
     * @return
     * List<ParkPavilio>
     * @Title: getByIdAndWidechannel
     */
    List<ParkPavilio> getByIdAndWidechannel(Integer parkLotId, Short wideChannel);

    /**
     * 获取停车场下的岗亭
     * @param parkLotId
     * @return
     * List<ParkPavilio>
     * @Title: getByParkLotId
     */
    List<ParkPavilio> getByParkLotId(Integer parkLotId);
    
    /**
     * 根据入口id取岗亭
     * @param parkEntId
     * @return
     * List<ParkPavilio>
     * @Title: getByParkEntId
     */
    List<ParkPavilio> getByParkEntId(Integer parkEntId);

    /**
     * @Title: getParkPavilio
     * @Description: 根据页面信息查询对应的岗亭列表
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkPavilio>
     */
    List<ParkPavilio> getParkPavilio(int pageNo, int pageSize);

    /**
     * @Title: getParkPavilioCount
     * @Description: 获取当前岗亭总数
     * @return
     * int
     */
    int getParkPavilioCount();
}

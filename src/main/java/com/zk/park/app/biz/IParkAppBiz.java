package com.zk.park.app.biz;

import com.zk.park.entity.ParkAuthorize;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;

/**
 * 此类描述的是：App接口Biz
 */
public interface IParkAppBiz {
    /**
     * 方法描述：获得停车收费明细
     *
     * @param carNumberOrOperator 主要是查找条件里的车牌号或操作员名称（如果为空则查全部）
     * @param startTime           开始时间
     * @param endTime             结束时间
     * @param pageIndex           当前页
     * @param pageSize            页面大小
     * @return JSONArray          返回类型
     */
    public JSONArray getParkChargeDetail(String carNumberOrOperator, Timestamp startTime, Timestamp endTime, int pageIndex, int pageSize);

    /**
     * 方法描述：获得停车收费明细的总记录数
     *
     * @param carNumberOrOperator 车牌号或操作员名称
     * @param startTime           开始时间
     * @param endTime             结束时间
     * @return int 返回类型
     */
    public int getDetailCountBycarNoOrOperator(String carNumberOrOperator, Timestamp startTime, Timestamp endTime);

    /**
     * 方法描述：获得进场记录
     *
     * @param carNumber 主要是查找条件里的车牌号（如果为空则查全部）
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageIndex 当前页
     * @param pageSize  页面大小
     * @return JSONArray 返回类型
     */
    public JSONArray getParkRecordin(String carNumber, Timestamp startTime, Timestamp endTime, int pageIndex, int pageSize);

    /**
     * 方法描述：获得进场记录的总记录数
     *
     * @param carNumber 车牌号
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return int 返回类型
     */
    public int getRecordinCountByCarNumber(String carNumber, Timestamp startTime, Timestamp endTime);

    /**
     * 方法描述：获得通道
     *
     * @param pageIndex 第几页
     * @param pageSize  页面大小
     * @return JSONArray 返回类型
     */
    public JSONArray getParkChannel(int pageIndex, int pageSize);

    /**
     * 方法描述：获取通道总记录数
     *
     * @return int 返回类型
     */
    public int getParkChannelCount();

    /**
     * 方法描述：获得岗亭
     *
     * @param pageIndex 页码
     * @param pageSize  页面大小
     * @return JSONArray 返回类型
     */
    public JSONArray getParkPavilio(int pageIndex, int pageSize);

    /**
     * 方法描述：获取岗亭总记录数
     *
     * @return int 返回类型
     */
    public int getParkPavilioCount();

    /**
     * 方法描述：获得车位信息
     *
     * @param pageIndex 页码
     * @param pageSize  页面内容总数
     * @param carNumber 车牌号
     * @return String 返回类型
     */
    public String getParkAuthorize(int pageIndex, int pageSize, String carNumber);

    /**
     * 方法描述：获得车位总记录数
     *
     * @return int 返回类型
     */
    public int getParkAuthorizeCount();

    /**
     * 方法描述：获得人员记录
     *
     * @param pageIndex 页码
     * @param pageSize  页面内容总数
     * @param name      持卡人
     * @param carNumber 车牌号
     * @return String 返回类型
     */
    public String getParkPerson(int pageIndex, int pageSize, String name, String carNumber);

    /**
     * 方法描述：根据车主名字获得人员记录的总数
     *
     * @param name 车主名字
     * @return int 返回类型
     */
    public int getParkPersonCountByName(String name);

    /**
     * 方法描述：获得车位记录
     *
     * @param pageIndex     页码
     * @param pageSize      页面内容总数
     * @param carNumber     车牌号
     * @param parkAuthorize 授权信息
     * @return String 返回类型
     */
    public String getParkParkingSpace(int pageIndex, int pageSize, String carNumber, ParkAuthorize parkAuthorize);

    /**
     * 方法描述：判断数据库是否已经存在该车牌号
     *
     * @param carNumber 车牌号
     * @param ip        IP
     * @param id        ID
     * @return String 返回类型
     */
    public String isExistNameAndIp(String carNumber, String ip, String id);

    /**
     * 方法描述：获取人员类型为多个的人员的车牌号
     *
     * @param personPin 人员编号
     * @return JSONArray 返回类型
     */
    public JSONArray getCarNumberByPersonPin(String personPin);

    /**
     * 方法描述：获得入场区域
     *
     * @param pageIndex 页码
     * @param pageSize  页面内容总数
     * @param parkLot   停车场id
     * @param carNumber 车牌
     * @param id        ID
     * @return JSONArray 返回类型
     */
    public JSONArray getParkEntranceArea(int pageIndex, int pageSize, String parkLot, String carNumber, String id);

    /**
     * 方法描述：获得入场区域总记录数
     *
     * @param parkLot 停车场id
     * @return int 返回类型
     */
    public int getParkEntranceAreaCount(String parkLot);

    /**
     * 方法描述：获得车辆展期记录
     *
     * @param pageIndex 页码
     * @param pageSize  页面内容总数
     * @param carNumber 车牌号
     * @return String 返回类型
     */
    public String getParkCarDelay(int pageIndex, int pageSize, String carNumber);

    /**
     * 方法描述：获得车辆展期记录总数
     *
     * @return int 返回类型
     */
    public int getParkCarDelayCount();

    /**
     * 方法描述：获取到视频设置数据
     *
     * @param channelId 通道ID
     * @return 视频通道ID列表
     */
    public List<Integer> getVidChannelIdByChannelId(int channelId);
}

/*
 * Declares the plate-camera DAO queries.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkDevice;

import java.util.List;

/**
 * Extends the generic IBaseDao for ParkDevice with lookups by channel, by channel plus priority,
 * by serial number or IP, and by entrance area, plus a count of enabled devices; ParkDeviceDao
 * implements it and parses the textual channel ids.
 */
public interface IParkDeviceDao extends IBaseDao<ParkDevice> {

    /**
     * 通道下的设备
     * @param channelId 通道id(文本)
     */
    List<ParkDevice> getDeviceList(String channelId);

    /**
     * 通道下指定主辅(1主 2辅)的设备
     */
    List<ParkDevice> getDeviceByChaIdAndPriorities(String channelId, Short priorities);

    /**
     * 序列号或IP相同的设备(序列号为空时只按IP)
     */
    List<ParkDevice> getDeviceBySnAndIP(String sn, String ip);

    /**
     * 已启用(status=1)的设备数量
     */
    int getBeforeLicensedCount();

    /**
     * 出入口下所有岗亭通道的设备
     */
    List<ParkDevice> getDevByEntranceAreaId(Integer entranceAreaId);

}

/*
 * Maintains parking channels and the devices, access doors and video channels bound to them, all
 * inside one Spring transaction per call. Saving a channel fills in default limit and capture
 * modes and uses allowAddCentpay to refuse a second central-payment channel in the same pavilion.
 * It then merges the channel and rebinds devices through removeOrChangeDevice. edit also calls
 * isSendToDev beforehand and, when it says so, pushes charging data and parameters to the
 * channel's offline devices and returns their collected replies. del refuses channels that still
 * have open check-in records, unbinds what each channel owns according to the running mode, and
 * only then deletes the rows.
 */
package com.zk.park.biz.impl;

import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.dao.IParkChannelDao;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ParkChannelBiz extends BaseBiz<ParkChannel, IParkChannelDao> implements IParkChannelBiz {

    /**
     * A device unbound from a channel gets priority 0 and avoption "0"; priorities 1 and 2 mark
     * the channel's main (ipc1) and assistant (ipc2) camera.
     */
    public static final Short DEV_PRIORITIES = 0;
    public static final String DEV_AVOPTION = "0";
    public static final Short DEV_PRIORITIES_MAIN = 1;
    public static final Short DEV_PRIORITIES_ASSISTANT = 2;

    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    @Autowired
    private IParkAccDoorBiz parkAccDoorBiz;
    @Autowired
    private IParkVidChannelBiz parkVidChannelBiz;
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;

    /**
     * Each address argument is a device id as text, parsed with Integer.valueOf; the Old arguments
     * are the ids bound before the edit. Returns the concatenated device replies, or an empty
     * string when nothing is sent.
     */
    @Override
    public String edit(ParkChannel entity, String parkDeviceIpc1Address, String parkDeviceIpc1AddressOld, String parkDeviceIpc1Avoption,
                           String parkDeviceIpc2Address, String parkDeviceIpc2AddressOld, String parkDeviceIpc2Avoption) {

        // Evaluated before merge so that get inside isSendToDev still returns the channel as it
        // was stored, not the edited values.
        boolean isSend = isSendToDev(entity);
        // Absent values default to limitMode 0 and pictureCaptureMode 1; editRunningModeAccDoor
        // applies the same defaults.
        if (Validator.isNull(entity.getLimitMode())) {
            entity.setLimitMode((short) 0);
        }
        if (Validator.isNull(entity.getPictureCaptureMode())) {
            entity.setPictureCaptureMode((short) 1);
        }

        // Checked before merge, so a rejected central-payment channel is never written.
        if (!allowAddCentpay(entity)) {
            throw new ZKBusinessException("500", ApplicationContextUtil.getValue("park_channel_notAllowAddCentpay"));
        }

        ParkChannel parkChannel = merge(entity);

        // Four cases for the main camera: new and old both set means unbind old and bind new; only
        // new means bind; only old means unbind; neither means no change. When old and new are the
        // same id, the device is unbound and then rebound with priority 1.
        if (StringUtils.isNotBlank(parkDeviceIpc1Address) && StringUtils.isNotBlank(parkDeviceIpc1AddressOld)) {
            // The old main device is left alone if it is now chosen as the assistant, so the ipc2
            // step below binds it with priority 2 instead of it being cleared.
            if (!parkDeviceIpc1AddressOld.equals(parkDeviceIpc2Address)) {
                removeOrChangeDevice(null, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc1AddressOld)), DEV_PRIORITIES, DEV_AVOPTION);
            }
            removeOrChangeDevice(parkChannel, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc1Address)), DEV_PRIORITIES_MAIN, parkDeviceIpc1Avoption);
        } else if (StringUtils.isNotBlank(parkDeviceIpc1Address) && StringUtils.isBlank(parkDeviceIpc1AddressOld)) {
            removeOrChangeDevice(parkChannel, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc1Address)), DEV_PRIORITIES_MAIN, parkDeviceIpc1Avoption);
        } else if (StringUtils.isBlank(parkDeviceIpc1Address) && StringUtils.isNotBlank(parkDeviceIpc1AddressOld)) {
            removeOrChangeDevice(null, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc1AddressOld)), DEV_PRIORITIES, DEV_AVOPTION);
        }

        if (StringUtils.isNotBlank(parkDeviceIpc2Address) && StringUtils.isNotBlank(parkDeviceIpc2AddressOld)) {
            // Skipped when the old assistant has just been bound as the main camera above;
            // unbinding it here would undo that binding.
            if (!parkDeviceIpc2AddressOld.equals(parkDeviceIpc1Address)) {
                removeOrChangeDevice(null, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc2AddressOld)), DEV_PRIORITIES, DEV_AVOPTION);
            }
            removeOrChangeDevice(parkChannel, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc2Address)), DEV_PRIORITIES_ASSISTANT, parkDeviceIpc2Avoption);
        } else if (StringUtils.isBlank(parkDeviceIpc2Address) && StringUtils.isNotBlank(parkDeviceIpc2AddressOld)
                && !parkDeviceIpc2AddressOld.equals(parkDeviceIpc1Address)) {
            removeOrChangeDevice(null, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc2AddressOld)), DEV_PRIORITIES, DEV_AVOPTION);
        } else if (StringUtils.isNotBlank(parkDeviceIpc2Address) && StringUtils.isBlank(parkDeviceIpc2AddressOld)) {
            removeOrChangeDevice(parkChannel, parkDeviceBiz.get(Integer.valueOf(parkDeviceIpc2Address)), DEV_PRIORITIES_ASSISTANT, parkDeviceIpc2Avoption);
        }
        StringBuffer result = new StringBuffer();

        // 以下处理用于发送参数到设备
        if (isSend) {

            // 获取通道下的离线设备列表
            List<ParkDevice> parkDevicelist = parkDeviceBiz.getOfflineDevice(null, parkChannel.getId(), null);
            // States CAR_IN and CAR_OUT clear each device's charging data; every other state syncs
            // it. Parameters are synced in both cases.
            boolean isSmallChannel = false;
            if (ParkConstUtil.CHANNEL_STATE_CAR_IN.equals(parkChannel.getState()) ||
                    ParkConstUtil.CHANNEL_STATE_CAR_OUT.equals(parkChannel.getState())) {
                isSmallChannel = true;
            }
            for (ParkDevice parkDevice : parkDevicelist) {
                if (isSmallChannel) {
                    parkDeviceBiz.cleanCharging(parkDevice.getIpAddress());
                } else {
                    parkDeviceBiz.syncCharging(parkDevice.getIpAddress());
                }
                // ParkCommonUtil.getDevResult appends each reply under the device name into
                // result, so the returned text covers every device in the list.
                JSONObject retJson = parkDeviceBiz.syncParams(parkDevice.getIpAddress());
                ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), result);

            }
        }
        return result.toString();
    }

    /**
     * 是否需要下发参数到设备
     * <p>
     * 中央收费通道不下发
     */
    private boolean isSendToDev(ParkChannel entity) {
        // Central-payment channels never send. A new channel of any other state always sends. An
        // existing channel sends only in these cases: the stored state is not central-payment and
        // either open-type flag changed; the state moved from an entrance state to an exit state;
        // or it moved from a state outside the entrance list into an entrance state. Example:
        // stored CAR_IN, new CAR_OUT gives true; stored CAR_OUT, new CAR_OUT with unchanged flags
        // gives false.
        boolean isSend = false;
        if (!ParkConstUtil.CHANNEL_STATE_CENT_PAY.equals(entity.getState())) {
            // 新增时需要下发
            isSend = true;
            // 编辑时，需要根据原通道状态判断
            if (Validator.isNotNull(entity.getId())) {
                // 原先与当前都不是中央收费,看是否临时车发卡开关或者是月租车发卡开关变化
                isSend = false;
                ParkChannel oldParkChannel = get(entity.getId());
                if (!ParkConstUtil.CHANNEL_STATE_CENT_PAY.equals(oldParkChannel.getState())
                        && (!oldParkChannel.getTempCarOpenType().equals(entity.getTempCarOpenType())
                        || !oldParkChannel.getMonthCarOpenType().equals(entity.getMonthCarOpenType()))) {
                    isSend = true;
                } else {

                    List<Short> stateInList = Arrays.asList(ParkConstUtil.CHANNEL_STATE_CART_IN, ParkConstUtil.CHANNEL_STATE_CAR_IN);
                    List<Short> stateOutList = Arrays.asList(ParkConstUtil.CHANNEL_STATE_CART_OUT, ParkConstUtil.CHANNEL_STATE_CAR_OUT,
                            ParkConstUtil.CHANNEL_STATE_CENT_EXPORT);
                    // 原来是入口状态
                    if (stateInList.contains(oldParkChannel.getState())) {
                        // 现在是出口状态，说明发生了入口到出口的切换
                        if (stateOutList.contains(entity.getState())) {
                            isSend = true;
                        }
                    } else if (stateInList.contains(entity.getState())) {
                        // 原来不是入口，现在切换为入口
                        isSend = true;
                    }
                }
            }
        }
        return isSend;
    }

    /**
     * Save path for channels bound to access doors: only the first bound door found is considered,
     * and the channel's video channels are replaced wholesale.
     */
    @Override
    public void editRunningModeAccDoor(ParkChannel entity, String parkAccDoorId, List<ParkVidChannel> parkVidChannelList, String parkDeviceIpc1Avoption, String parkDeviceIpc2Avoption) {
        if (Validator.isNull(entity.getLimitMode())) {
            entity.setLimitMode((short) 0);
        }
        if (Validator.isNull(entity.getPictureCaptureMode())) {
            entity.setPictureCaptureMode((short) 1);
        }

        if (!allowAddCentpay(entity)) {
            throw new ZKBusinessException("500", ApplicationContextUtil.getValue("park_channel_notAllowAddCentpay"));
        }

        ParkChannel parkChannel = merge(entity);
        // Looked up after merge, so a new channel already has its id.
        List<ParkAccDoor> parkAccDoors = parkAccDoorBiz.findBy("parkChannel.id", parkChannel.getId());

        if (Validator.isNotNull(parkAccDoorId)) {
            Integer parkAccDoorIdNew = Integer.parseInt(parkAccDoorId);
            if (Validator.isNotNull(parkAccDoors)) {
                ParkAccDoor parkAccDoorOld = parkAccDoors.get(0);
                // Nothing changes when the chosen door is already the bound one; otherwise the old
                // door is released before the new one is bound.
                if (parkAccDoorOld.getId().intValue() != parkAccDoorIdNew.intValue()) {
                    parkAccDoorOld.setParkChannel(null);
                    parkAccDoorBiz.merge(parkAccDoorOld);
                    ParkAccDoor parkAccDoorNew = parkAccDoorBiz.get(parkAccDoorIdNew);
                    parkAccDoorNew.setParkChannel(parkChannel);
                    parkAccDoorBiz.merge(parkAccDoorNew);
                }
            } else {
                ParkAccDoor parkAccDoorNew = parkAccDoorBiz.get(parkAccDoorIdNew);
                parkAccDoorNew.setParkChannel(parkChannel);
                parkAccDoorBiz.merge(parkAccDoorNew);
            }
        } else if (Validator.isNotNull(parkAccDoors)) {
            ParkAccDoor parkAccDoorOld = parkAccDoors.get(0);
            parkAccDoorOld.setParkChannel(null);
            parkAccDoorBiz.merge(parkAccDoorOld);
        }

        // All existing video channels are deleted and the submitted ones re-saved with the
        // channel's name. Entries without an IP address are dropped, so an empty list leaves the
        // channel with none.
        List<ParkVidChannel> parkVidChannels = parkVidChannelBiz.findBy("parkChannel.id", parkChannel.getId());
        for (ParkVidChannel parkVidChannel : parkVidChannels) {
            parkVidChannelBiz.delete(parkVidChannel);
        }
        for (ParkVidChannel parkVidChannel : parkVidChannelList) {
            if (Validator.isNotNull(parkVidChannel.getIpAddress())) {
                parkVidChannel.setChannelName(parkChannel.getName());
                parkVidChannel.setParkChannel(parkChannel);
                parkVidChannelBiz.merge(parkVidChannel);
            }
        }
    }

    /**
     * Only the central-payment state is limited: the method returns false when another channel of
     * the same pavilion already has that state. When editing, the channel's own id is excluded, so
     * re-saving an existing central-payment channel passes. Every other state returns true.
     */
    @Override
    public boolean allowAddCentpay(ParkChannel entity) {
        boolean allow = true;
        if (entity.getState().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY)) {
            Criteria criteria = createCriteria(new Criterion[0]);
            criteria.createAlias("parkPavilio", "pavilio");
            criteria.add(Restrictions.eq("pavilio.id", entity.getParkPavilio().getId()));
            criteria.add(Restrictions.eq("state", ParkConstUtil.CHANNEL_STATE_CENT_PAY));
            if (Validator.isNotNull(entity.getId())) {
                criteria.add(Restrictions.ne("id", entity.getId()));
            }
            if (Validator.isNotNull(criteria.list())) {
                allow = false;
            }
        }
        return allow;
    }

    /**
     * ids is a comma-separated list. For example, "3,7" checks and unbinds channel 3, then channel
     * 7, and only after that deletes both rows in one deleteByIds call. A check-in record with
     * status 1 on any of them throws before deleteByIds runs.
     */
    @Override
    public void del(String ids) {
        for (int i = 0; i < ids.split(",").length; i++) {
            List<ParkRecordin> parkRecordinList = parkRecordinBiz
                    .findBy(new String[] { "channelInId", "status" }, new Object[] { Integer.parseInt(ids.split(",")[i]),
                            Short.valueOf((short) 1) });
            if (Validator.isNotNull(parkRecordinList)) {
                throw new ZKBusinessException("500", "${park_channel_notDelCheckin!}");
            }

            // In accReader mode a channel owns video channels and access doors. Otherwise it owns
            // devices, each of which is checked with lprExistInAtt before it is unbound, plus a
            // Redis entry keyed PARK_CHANNEL_ followed by the id.
            if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
                List<ParkVidChannel> ParkVidChannels = parkVidChannelBiz.findBy("parkChannel.id", Integer.valueOf(ids.split(",")[i]));
                for (ParkVidChannel parkVidChannel : ParkVidChannels) {
                    parkVidChannelBiz.delete(parkVidChannel);
                }

                List<ParkAccDoor> parkAccDoors = parkAccDoorBiz.findBy("parkChannel.id", Integer.valueOf(ids.split(",")[i]));
                for (ParkAccDoor parkAccDoor : parkAccDoors) {
                    parkAccDoor.setParkChannel(null);
                    parkAccDoorBiz.merge(parkAccDoor);
                }
            } else {
                List<ParkDevice> parkDeviceList = parkDeviceBiz.findBy("parkChannel.id", Integer.valueOf(ids.split(",")[i]));
                for (ParkDevice parkDevice : parkDeviceList) {
                    if (lprExistInAtt(parkDevice.getId())) {
                        throw new ZKBusinessException("500", parkDevice.getName() + "${park_channel_attCheck}");
                    }
                    removeOrChangeDevice(null, parkDevice, DEV_PRIORITIES, DEV_AVOPTION);
                }
                ParkRedisUtil.del("PARK_CHANNEL_" + ids.split(",")[i]);
            }
        }
        deleteByIds(ids.split(","));
    }

    /**
     * Binds parkDevice to entity with the given priority and avoption, or unbinds it when entity
     * is null. parkDevice must not be null, and avoption must parse as a short, otherwise
     * Short.parseShort throws NumberFormatException.
     */
    public void removeOrChangeDevice(ParkChannel entity, ParkDevice parkDevice, short Priorities, String avoption) {
        parkDevice.setParkChannel(entity);
        parkDevice.setPriorities(Priorities);
        parkDevice.setAvoption(Short.parseShort(avoption));
        parkDeviceBiz.merge(parkDevice);
    }

    @Override
    public List<ParkChannel> getChannelByPavilio(ParkPavilio pavilio) {
        return dao.findBy("parkPavilio", pavilio);
    }

    /**
     * Queries the att module only when it is installed, through a by-name call to bean attPointBiz
     * and its method findByPark. The reply's toString is parsed as a boolean, so a missing module
     * or a null reply yields false.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean lprExistInAtt(Integer devId) {
        Object retObj = null;
        if (AuthOperateUtil.isExistInSystemModule("att")) {
            retObj = InvokeUtil.invokeObjMethod("attPointBiz", "findByPark", new Class[] { Integer.class }, new Object[] { devId },
                    true);
        }
        return retObj == null ? false : Boolean.parseBoolean(retObj.toString());
    }

    // 批量（解）开启车牌互斥
    @Override
    public void openRelieve(String openArry, String relieveArry) {
        // Channels in openArry get limitMode 1 and those in relieveArry get 0; both lists pass
        // through toIdList before being formatted into the HQL.
        if (StringUtils.isNotBlank(toIdList(openArry))) {
            excuteHql(String.format("UPDATE ParkChannel set limitMode='%s' WHERE id IN(%s)", Short.valueOf((short) 1), toIdList(openArry)));
        }
        if (StringUtils.isNotBlank(toIdList(relieveArry))) {
            excuteHql(String.format("UPDATE ParkChannel set limitMode='%s' WHERE id IN(%s)", Short.valueOf((short) 0), toIdList(relieveArry)));
        }
    }

    // 只保留数字和逗号，防止拼接进HQL的内容被注入
    private static String toIdList(String ids) {
        // Example: "12, 15;x" becomes "12,15".
        return ids == null ? null : ids.replaceAll("[^0-9,]", "");
    }

    @Override
    public List<ParkChannel> getChannelByPavilioId(Integer pavilioId) {
        return dao.getChannelByPavilioId(pavilioId);
    }

    // 根据设备ip获取通道
    @Override
    public ParkChannel getChannelByDevIp(String devIp) {
        ParkChannel parkChannel = null;
        // Matches channels whose device set contains a device with this IP; the first match is
        // returned, or null when there is none.
        Criteria criteria = createCriteria(new Criterion[0]);
        criteria.createAlias("parkDeviceSet", "parkDeviceSet", CriteriaSpecification.LEFT_JOIN);
        criteria.add(Restrictions.eq("parkDeviceSet.ipAddress", devIp));
        List<ParkChannel> parkChannels = criteria.list();
        if (Validator.isNotNull(parkChannels)) {
            parkChannel = parkChannels.get(0);
        }
        return parkChannel;
    }

}

/*
 * Web controller actions for black/white list plate entries. Its actions load one entry for the
 * edit page, save or delete entries through the biz layer and report any device sync failure text,
 * push the valid list for a state to every parking device, and answer duplicate-plate checks.
 * Every action except getById writes its outcome with writerRetResult or printWriter and returns
 * null. Because the bean is prototype-scoped, the inherited id, entity, msgStr and retStr fields
 * hold one request's data.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkDevice;
import com.zk.park.util.ParkCommonUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkBlackWhiteAction extends CrudAction<ParkBlackWhite, IParkBlackWhiteBiz> {
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    public String getById() {
        if (Validator.isNotNull(id)) {
            entity = biz.get(id);

            String carNumber = ((ParkBlackWhite) entity).getCarNumber();
            String carArea = ((ParkBlackWhite) entity).getCarArea();
            String sysLaug = ApplicationContextUtil.getValue("system.language");
            String parkPlateNumber = carNumber;

            // Under zh_CN the stored plate begins with its area prefix, so the page gets the plate
            // without that prefix. For example, carArea "AB" and carNumber "AB123" give "123".
            // Other languages show the full plate.
            if ("zh_CN".equals(sysLaug)) {
                parkPlateNumber = carNumber.substring(carArea.length(), carNumber.length());
            }

            request.setAttribute("parkPlateNumber", parkPlateNumber);
            request.setAttribute("parkBlackWhite", entity);
            request.setAttribute("editPage", true);
        }
        return "editPage";
    }

    @LogRequest(requestParams = "entity.carNumber")
    public String edit() {
        String result = biz.editParkBlackWhite((ParkBlackWhite) entity);

        // A non-empty result from the biz call is device sync failure text. It is joined with the
        // localized sync-failed message; otherwise msgStr keeps its earlier value.
        if (Validator.isNotNull(result)) {
            msgStr = result + ApplicationContextUtil.getValue("park_blackWhite_syncFailed");
        }

        writerRetResult(retStr, msgStr);
        return null;
    }

    @LogDB(items = @LogDBItem(entityClass = "{entityClass}", entityFields = "carNumber"))
    public String del() {
        // Deletion of the selected ids follows the same pattern as edit: any returned failure text
        // is prefixed to the sync-failed message.
        String result = biz.delParkBlackWhite(idsArr);

        if (Validator.isNotNull(result)) {
            msgStr = result + ApplicationContextUtil.getValue("park_blackWhite_syncFailed");
        }

        writerRetResult(retStr, msgStr);
        return null;
    }

    public String syncBlackWhitelist() {
        String state = request.getParameter("state");
        List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
        StringBuffer result = new StringBuffer("");
        // The state parameter must parse as a short, or Short.valueOf throws before any device is
        // contacted. The same list is then sent to every device.
        List<ParkBlackWhite> parkBlackWhites = biz.getValidBlackListByState(Short.valueOf(state));

        for (ParkDevice parkDevice : parkDeviceList) {
            int ret = biz.syncBlackWhiteToDev(Short.valueOf(state), parkDevice.getIpAddress(), parkBlackWhites);

            // A negative return is a device error code, which is looked up as text in the
            // parkDeviceErrorCode dictionary. Each problem entry ends with a comma, and the joined
            // text goes through replaceExComma before it becomes msgStr.
            if (ret < 0) {
                DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
                result.append(parkDevice.getName() + dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + "") + " "
                        + ApplicationContextUtil.getValue("park_blackWhite_syncFailed") + ",");
            } else {
                // When exactly 1024 entries are sent, a successful device still gets an entry,
                // using the park_offlineSet_exceed text formatted with 1024.
                if (parkBlackWhites.size() == 1024) {
                    result.append(parkDevice.getName()
                            + String.format(PageUtil.i18n("${park_offlineSet_exceed}"), Integer.valueOf(1024)) + ",");
                }
            }
        }

        if (Validator.isNotNull(result.toString())) {
            msgStr = ParkCommonUtil.replaceExComma(result.toString());
        }

        writerRetResult(retStr, msgStr);
        return null;
    }

    public String isExist() {
        String carNumber = request.getParameter("name");
        ParkBlackWhite parkBlackWhite = new ParkBlackWhite();
        parkBlackWhite.setCarNumber(carNumber);
        // The biz answers whether the plate exists, so the written value is true when the plate is
        // still free.
        isExist = !biz.isExist(parkBlackWhite);
        printWriter(isExist);
        return null;
    }
}

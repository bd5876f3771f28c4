/*
 * Web controller actions for vehicles registered to parking persons. They cover list filtering,
 * XML option lists of a person's plates, uniqueness checks for plate and card numbers, add and
 * edit with duplicate and per-person limits, and a delete that keeps plates still used by an
 * authorization. An edit resolves the owner from the personPin parameter and runs the duplicate
 * checks in parkCarNumberExist. It then pushes a changed plate to the devices before merging the
 * record. Every action except getParkPersonInfoById writes its result directly and returns null.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.aop.annotation.RequiresShiro;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkPerson;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkCarNumberAction extends CrudAction<ParkCarNumber, IParkCarNumberBiz> {
    @Autowired
    private IParkPersonBiz parkPersonBiz;
    @Autowired
    private IParkCarNumberBiz parkCarNumberBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    @Override
    public String getAll() {
        String filterIds = request.getParameter("filterIds");
        // only a plain comma-separated list of numeric ids may go into the query
        if (filterIds == null || !filterIds.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
            filterIds = null;
        }
        // Ids already chosen on the page are excluded. A missing or invalid list adds no clause,
        // so no vehicle is excluded. For example, "3, 7,12" passes the pattern while "3;7"
        // does not.
        if (filterIds != null) {
            pager.putConnectHql(" and e.id not in(" + filterIds + ")");
        }
        pager.setOrderBy("parkPerson.person.pin asc");
        // The view name from super.getAll is discarded, and this action always returns null.
        super.getAll();
        return null;
    }

    public void getSearchCarNumber() {
        List<ParkCarNumber> parkCarNumberList = null;
        String pin = request.getParameter("pin");
        String pinEdit = request.getParameter("pinEdit");

        // The pin parameter searches by person name through getCarNumberByPerName, while pinEdit
        // matches the exact person pin. pin wins when both are given, and when neither is given
        // nothing is written.
        if (Validator.isNotNull(pin)) {
            parkCarNumberList = biz.getCarNumberByPerName(pin);
        } else if (Validator.isNotNull(pinEdit)) {
            parkCarNumberList = biz.findBy("parkPerson.person.pin", pinEdit);
        }

        if (Validator.isNotNull(parkCarNumberList)) {
            response.setContentType("text/xml;charset=utf-8");
            response.setHeader("Cache-Control", "no-cache");

            StringBuffer result = new StringBuffer();
            result.append("<complete>");
            for (ParkCarNumber pcn : parkCarNumberList) {
                // Options carry the record id as value and the escaped plate as label.
                // getCarNumberByPin instead uses the escaped plate for both.
                result.append("<option value=\"" + pcn.getId() + "\">" + escapeXml(pcn.getCarNumber()) + "</option>");
            }

            result.append("</complete>");

            this.getPrintWriter().write(result.toString());
        }
    }

    public void getCarNumberByPin() {
        List<ParkCarNumber> parkCarNumberList = null;
        String pin = request.getParameter("pin");
        if (Validator.isNotNull(pin)) {
            parkCarNumberList = biz.findBy("parkPerson.person.pin", pin);
        }
        if (Validator.isNotNull(parkCarNumberList)) {
            response.setContentType("text/xml;charset=utf-8");
            response.setHeader("Cache-Control", "no-cache");

            StringBuffer result = new StringBuffer();
            result.append("<complete>");
            for (ParkCarNumber pcn : parkCarNumberList) {
                String carNumber = escapeXml(pcn.getCarNumber());
                result.append("<option value=\"" + carNumber + "\">" + carNumber + "</option>");
            }

            result.append("</complete>");

            this.getPrintWriter().write(result.toString());
        }
    }

    /**
     * Escapes the five XML special characters so plates can sit inside element text and quoted
     * attributes. For example, a"<b becomes a&quot;&lt;b. Null passes through as null, and all
     * other characters are copied unchanged.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String isExist() {
        String carNumber = request.getParameter("carNumber");
        entity.setCarNumber(carNumber);
        // isExist holds the negated biz answer, so true means the plate is not yet registered.
        isExist = !biz.isExist(entity);
        writerRetResult(isExist);
        return null;
    }

    public String isExistCard() {
        String cardNo = request.getParameter("cardNo");
        entity.setCardNo(cardNo);
        isExist = !biz.isExist(entity);
        printWriter(isExist);
        return null;
    }

    public String isExistCarNumber() {
        boolean isExist = false;
        String pin = request.getParameter("pin");
        List<ParkCarNumber> parkCarNumberList = biz.findBy("parkPerson.person.pin", pin);

        // Reports true when the given pin already owns at least one vehicle.
        if (Validator.isNotNull(parkCarNumberList)) {
            isExist = true;
        }
        writerRetResult(isExist);
        return null;
    }

    @LogRequest(requestParams = "entity.carNumber")
    @RequiresShiro
    public String edit() {
        String msgStrTemp = "";
        String personPin = request.getParameter("personPin");
        ParkPerson parkPerson = parkPersonBiz.findUniqueBy("person.pin", personPin);
        entity.setParkPerson(parkPerson);
        String oldCarNumber = null;
        String result;
        // For an existing record, the plate is checked for duplicates only when it changed, and
        // the old plate is remembered for the device update. The card number is checked only when
        // the plate passed, a card is given, and it differs from the stored card.
        if (Validator.isNotNull(entity.getId())) {
            ParkCarNumber parkCarNumber = biz.get(entity.getId());
            if (!entity.getCarNumber().equals(parkCarNumber.getCarNumber())) {
                msgStrTemp = parkCarNumberExist(entity.getCarNumber(), null);
                oldCarNumber = parkCarNumber.getCarNumber();
            }
            if (Validator.isNull(msgStrTemp) && Validator.isNotNull(entity.getCardNo())
                    && !entity.getCardNo().equals(parkCarNumber.getCardNo())) {
                msgStrTemp = parkCarNumberExist(null, entity.getCardNo());
            }
        } else {
            // A new record is checked on both plate and card. A person who already owns six or
            // more vehicles is refused with park_device_carNumberMax.
            msgStrTemp = parkCarNumberExist(entity.getCarNumber(), entity.getCardNo());
            if (Validator.isNull(msgStrTemp) && parkPerson.getParkCarNumberSet().size() >= 6) {
                msgStrTemp = "${park_device_carNumberMax}";
            }
        }
        // Any duplicate or limit message ends the request with status 400 before anything is
        // stored.
        if (Validator.isNotNull(msgStrTemp)) {
            retStr = "400";
            msgStr = msgStrTemp;
            writerRetResult(retStr, msgStr);
            return null;
        }
        String carNumber = entity.getCarNumber();
        String sysLaug = ApplicationContextUtil.getValue("system.language");
        // Under zh_CN, the first character of the plate is kept as its area. getParkPersonInfoById
        // strips this prefix off again for display.
        if ("zh_CN".equals(sysLaug)) {
            String carArea = carNumber.substring(0, 1);
            entity.setCarArea(carArea);
        }
        // In the many-lot model, when the person has authorizations, the vehicle takes the parking
        // lot of whichever vehicle the person's set yields first. The loop breaks after one
        // element.
        if ("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))
                && Validator.isNotNull(parkPerson.getParkAuthorizeSet())) {
            for (Iterator iterator = parkPerson.getParkCarNumberSet().iterator(); iterator.hasNext();) {
                ParkCarNumber parkCarNumberEx = (ParkCarNumber) iterator.next();
                entity.setParkingLot(parkCarNumberEx.getParkingLot());
                break;
            }
        }
        // A changed plate is pushed to the devices first. A non-empty result means failure and
        // returns 400 without merging, so the stored record keeps its old plate.
        if (Validator.isNotNull(oldCarNumber)) {
            result = biz.updateCarNumberSendToDev(entity.getCarNumber(), oldCarNumber);
            if (Validator.isNotNull(result)) {
                retStr = "400";
                msgStr = result;
                writerRetResult(retStr, msgStr);
                return null;
            }
        }
        biz.merge(entity);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * Returns an empty string when neither value is taken, and otherwise a message for the first
     * clash found. The plate is checked before the card, and a null or empty argument skips its
     * check.
     */
    public String parkCarNumberExist(String carNumber, String cardNo) {
        String ret = "";
        if (Validator.isNotNull(carNumber)) {
            ParkCarNumber parkCarNumber = new ParkCarNumber();
            parkCarNumber.setCarNumber(carNumber);
            if (biz.isExist(parkCarNumber)) {
                ret = "${park_blackWhite_carNumber!} " + carNumber + " ${park_person_existedCarNumber!}";
                return ret;
            }
        }
        if (Validator.isNotNull(cardNo)) {
            ParkCarNumber parkCarNumber = new ParkCarNumber();
            parkCarNumber.setCardNo(cardNo);
            if (biz.isExist(parkCarNumber)) {
                ret = "${park_recordin_cardNumber!} " + cardNo + " ${park_person_existedCardNo!}";
                return ret;
            }
        }
        return ret;
    }

    /**
     * 根据车辆人员的ID返回车辆人员的信息
     */
    public String getParkPersonInfoById() {
        if (Validator.isNotNull(id)) {
            ParkPerson parkPerson = parkPersonBiz.findUniqueBy("id", id);
            request.setAttribute("parkPersonId", parkPerson.getId());
            request.setAttribute("parkPersonName", parkPerson.getPerson().getName());
            request.setAttribute("parkPersonLastName", parkPerson.getPerson().getLastName());
            request.setAttribute("parkPersonPin", parkPerson.getPerson().getPin());
            request.setAttribute("parkPersonDeptName", parkPerson.getPerson().getDept().getName());
            // Only the first vehicle found for the person fills the form. When there are none, the
            // page gets the person fields but no entity or plate.
            List<ParkCarNumber> parkCarNumbers = parkCarNumberBiz.findBy("parkPerson.id", id);
            if (Validator.isNotNull(parkCarNumbers)) {
                entity = parkCarNumbers.get(0);
                request.setAttribute("entity", entity);
                String carNumber = entity.getCarNumber();
                String carArea = entity.getCarArea();
                String sysLaug = ApplicationContextUtil.getValue("system.language");
                String parkPlateNumber = carNumber;
                if ("zh_CN".equals(sysLaug)) {
                    // Under zh_CN, the stored carArea prefix is cut from the front of the plate
                    // for display.
                    parkPlateNumber = carNumber.substring(carArea.length(), carNumber.length());
                }
                request.setAttribute("parkPlateNumber", parkPlateNumber);
            }
            // The page is flagged with editPage false, unlike the getById views that set it true.
            request.setAttribute("editPage", false);
        }
        return "addCarNumber";
    }

    @LogDB(items = @LogDBItem(entityClass = "{entityClass}", entityFields = "carNumber"))
    public String del() {
        String msgTemp = "";
        // 遍历idsArr的所有ID，如果ParkAuthorize表有关联，就不让删除
        for (Integer id : idsArr) {
            ParkCarNumber parkCarNumber = biz.get(id);
            // Each id is handled on its own. Plates that still have an authorization are collected
            // and kept, and the rest are deleted at once, so a mixed selection is partly deleted.
            if (Validator.isNotNull(parkAuthorizeBiz.getAuthorByCarNumber(parkCarNumber.getCarNumber()))) {
                msgTemp += parkCarNumber.getCarNumber() + "，";
            } else {
                biz.deleteById(id);
            }
        }
        if (Validator.isNotNull(msgTemp)) {
            retStr = "500";
            // The trailing full-width comma is cut off. With plates P1 and P2 blocked, the text is
            // P1，P2 followed by the isAuthorized placeholder. It is appended after any existing
            // msgStr and sent with status 500.
            msgStr = msgStr + msgTemp.substring(0, msgTemp.length() - 1) + " ${park_carNumber_isAuthorized!}";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

}

/*
 * Serves the parking person screens: a picker list limited to people with car numbers, XML
 * dropdown options for searching people and choosing their cards, the edit page with a person's
 * car numbers, and a comma-joined car number string. The list adds joins and conditions to the
 * inherited pager before super.getAll() runs the query. Person and card data come from the pers
 * module's biz classes, while car number bindings come from IParkCarNumberBiz.
 */
package com.zk.park.web;

import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkPerson;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 该类是人员信息的action类
 */
@Controller
@Scope("prototype")
public class ParkPersonAction extends CrudAction<ParkPerson, IParkPersonBiz>
{
    /**
     * Bound through getParkPerson/setParkPerson; the methods here do not read it.
     */
    private ParkPerson parkPerson = new ParkPerson();

    /**
     * Injected but not read by any method here.
     */
    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Autowired
    private IParkCarNumberBiz parkCarNumberBiz;
    
    @Autowired
    private IPersCardBiz persCardBiz;
    
    /**
     * 重写getAll方法，只查询有车牌号的用户
     */
    @Override
    public String getAll()
    {
        // Left-joining the car number set and requiring it not null keeps only persons with at
        // least one car number, one row per number.
        pager.putJoinTableHql(" left join e.parkCarNumberSet pcs ");
        pager.putConnectHql(" and pcs is not null ");
        String filterPins = request.getParameter("filterIds");
        if(Validator.isNotNull(filterPins))
        {
            // 转义单引号，防止HQL注入
            String pinsString = "'" + filterPins.replace("'", "''").replaceAll(",", "','") + "'";
            pager.putConnectHql(" and e.person.pin not in(" + pinsString + ")");
        } else
        {
            // With no pins to exclude, the clause leaves no person out.
            pager.putConnectHql(" and 1=1");
        }
        // 过滤掉离职的用户
        pager.putConnectHql(" and e.person.status != 1 and e.person.personType =0");
        // The parent result is discarded; null is returned.
        super.getAll();
        return null;
    }

    /**
     * 按姓名或编号查询人员，输出下拉选项
     */
    public void getSearchPerson()
    {
        List<ParkPerson> parkPersonList = null;
        String name = request.getParameter("name");
        String pin = request.getParameter("pin");
        // A name search takes precedence; pin is used only when name is empty.
        if(Validator.isNotNull(name))
        {
            parkPersonList = biz.getParkPersonByPerPersonName(name);
        } else if(Validator.isNotNull(pin))
        {
            parkPersonList = biz.findBy("person.pin", pin);
        }
        if(Validator.isNotNull(parkPersonList))
        {
            response.setContentType("text/xml;charset=utf-8");
            response.setHeader("Cache-Control", "no-cache");
            StringBuffer result = new StringBuffer();
            result.append("<complete>");
            for(ParkPerson pp : parkPersonList)
            {
                // Missing first or last names become empty strings, so an option reads "Ann
                // （1001）" rather than showing null.
                String personName = Validator.isNotNull(pp.getPerson().getName()) ? pp.getPerson().getName() : "";
                String lastName = Validator.isNotNull(pp.getPerson().getLastName()) ? pp.getPerson().getLastName() : "";
                String pinText = StringEscapeUtils.escapeXml(pp.getPerson().getPin());
                result.append("<option value=\"" + pinText + "\">" + StringEscapeUtils.escapeXml(personName) + " "
                		+ StringEscapeUtils.escapeXml(lastName) + "（" + pinText + "）" + "</option>");
            }
            result.append("</complete>");
            getPrintWriter().write(result.toString());
        }
    }

    /**
     * 查询出指定用户的卡片，输出下拉选项
     */
    public void getCardByPin()
    {
        List<PersCard> persCardList = null;
        String pin = request.getParameter("pin");
        String cardNoOld = request.getParameter("cardNoOld");
        if(Validator.isNotNull(pin))
        {
            persCardList = persCardBiz.getCardListByPin(pin);
        }
        if(Validator.isNotNull(persCardList))
        {
        	// Loaded once so each card can be checked against every car number binding of the
        	// person.
        	List<ParkCarNumber> parkCarNumbers = parkCarNumberBiz.findBy("parkPerson.person.pin", pin);
            response.setContentType("text/xml;charset=utf-8");
            response.setHeader("Cache-Control", "no-cache");
            StringBuffer result = new StringBuffer();
            result.append("<complete>");
            for(PersCard persCard : persCardList)
            {
            	boolean flag = true;
            	for(ParkCarNumber parkCarNumber : parkCarNumbers)
            	{
            		// A card already bound to a car number is hidden, except when it equals
            		// cardNoOld, the card of the record being edited.
            		if(Validator.isNotNull(parkCarNumber.getCardNo()) && persCard.getCardNo().equals(parkCarNumber.getCardNo())){
            			// E.g. cards 11 and 22 with 11 bound: on add only 22 is listed; when
            			// editing with cardNoOld 11 both are listed.
            			if(!Validator.isNotNull(cardNoOld) || !persCard.getCardNo().equals(cardNoOld)){
            				flag = false;
            				break;
            			}
            		}
            	}
            	if(flag){
                   String cardNoText = StringEscapeUtils.escapeXml(persCard.getCardNo());
                   result.append("<option value=\"" + cardNoText + "\">" + cardNoText + "</option>");
            	}
            }
            result.append("</complete>");
            getPrintWriter().write(result.toString());
        }
    }
    
    /**
     * 查询该人员的车牌号并进入编辑页面
     * 
     * @return 编辑页面
     */
    public String getById()
    {
        if(Validator.isNotNull(id))
        {
        	// Without an id the page opens with no car number list, as for a new record.
        	List<ParkCarNumber> tempParkCarNumberList = parkCarNumberBiz.findBy("parkPerson.id", id) ;
            request.setAttribute("tempParkCarNumberList", tempParkCarNumberList);
        }
        return "editPersonPage";
    }

    /**
     * <p>
     * Description:根据人员id获取车牌号，以逗号分隔
     * </p>
     */
    public String getCarNumberByParkPersonId(Object id, HttpServletRequest request)
    {
        String carNumber = "";
        // id is converted through its string form, so any object whose toString is an integer
        // works; a person must exist for that id.
        ParkPerson parkPerson = biz.get(Integer.parseInt(id.toString()));
        Set<ParkCarNumber> parkCarNumberSet = parkPerson.getParkCarNumberSet();
        if (Validator.isNotNull(parkCarNumberSet))
        {
            for (ParkCarNumber parkCarNumber : parkCarNumberSet)
            {
                // Numbers are joined with a trailing comma, e.g. "A1,B2,", which the substring
                // trims to "A1,B2".
                carNumber += parkCarNumber.getCarNumber() + ",";
            }
            return carNumber.substring(0, carNumber.length() - 1);
        }
        return "";
    }
    
    public ParkPerson getParkPerson()
    {
        return parkPerson;
    }

    public void setParkPerson(ParkPerson parkPerson)
    {
        this.parkPerson = parkPerson;
    }

}

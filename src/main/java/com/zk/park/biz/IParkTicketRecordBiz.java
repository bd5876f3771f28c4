package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.entity.ParkTicketRecord;

/*
 * 描述:商家优惠券记录(出场结算)的接口类
 */
public interface IParkTicketRecordBiz extends IBaseBiz<ParkTicketRecord> {

  /**
   * 保存优惠记录并结算开闸
   */
  void saveRecord(ParkTicketRecord parkTicketRecord, CheckOutInfo checkOutInfo, String allowDiscount,
      String discountAmount, Double amountReceivable);

  /**
   * 免费放行
   */
  void freeCharge(CheckOutInfo checkOutInfo);

  /**
   * 开闸
   */
  void openGrate(CheckOutInfo checkOutInfo);

}

package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkWorkRecord;

/*
 * 描述:交班记录的接口类
 */
public interface IParkWorkRecordBiz extends IBaseBiz<ParkWorkRecord> {

  /**
   * 为岗亭新增当前值班记录(handoverState=WORKRECORD_HANDOVERSTATE_YES), 进出场记录从中取值班人员
   * @param parkPavilio 岗亭
   */
  void addWorkRecord(ParkPavilio parkPavilio);

}

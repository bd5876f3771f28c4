<#-- 固定车延期 (getById): parkAuthorize, editPage; edit 读 parkAuthorize.id, delayEndTime (yyyy-MM-dd), delayDebt (延期费用, 加入欠款) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign a = parkAuthorize!{}>
<@g.head title="固定车延期"/>
<p>人员 ${(a.parkPerson.person.name)!} (${(a.parkPerson.person.pin)!}) 车牌 ${(a.parkCarNumber.carNumber)!}
  车辆类型 ${(a.parkCarType.name)!} 车位 ${(a.parkParkingSpace.spaceName)!}</p>
<p>有效期 ${(a.stratTime?string("yyyy-MM-dd"))!} 至 ${(a.endTime?string("yyyy-MM-dd"))!} 欠款 ${a.debt!0}</p>
<@g.form action="park_editParkCarDelay.action" back="park_listParkCarDelay.action">
  <@g.hidden "parkAuthorize.id", a.id!""/>
  <p>延期至 <input type="date" name="delayEndTime" required> 延期费用 <input name="delayDebt" value="0" required></p>
</@g.form>
<@g.foot/>

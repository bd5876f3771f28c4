<#-- 人员的车辆 (getParkPersonInfoById): parkPersonId/Name/LastName/Pin/DeptName; 有车辆时 entity 为其第一个车辆,
     parkPlateNumber 为去掉省份的车牌 (于是此页编辑该车辆), 否则新增; editPage 为 false -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#import "_form.ftl" as f>
<@g.head title="人员车辆"/>
<p>人员 ${(parkPersonName!)} ${(parkPersonLastName!)} (${(parkPersonPin!)}) 部门 ${(parkPersonDeptName!)}</p>
<@f.form e=entity!{} pin=parkPersonPin!"" plateNumber=parkPlateNumber!"">
  <input type="hidden" name="personPin" value="${(parkPersonPin!)}">
</@f.form>
<p><a href="park_getByIdParkPerson.action?id=${parkPersonId!}">该人员的全部车辆</a></p>
<@g.foot/>

<#-- parkingAreas: 要批量添加车位的区域 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="添加车位: ${(parkingAreas.name)!}"/>
<@g.form action="park_editParkParkingSpace.action" back="park_listParkParkingSpace.action?parkingAreaId=${(parkingAreas.id)!}">
  <@g.hidden "parkingAreaId", (parkingAreas.id)!""/>
  <p>现有车位数 ${(parkingAreas.parkingLot)!}</p>
  <@g.text "车位前缀", "parkingSpacePrefix"/>
  <@g.text "起始编号", "parkingSpaceStart", "001"/>
  <@g.text "数量", "parkingSpaceTotal", "1"/>
</@g.form>
<@g.foot/>

<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="停车场"/>
<@g.form action="park_editParkParkingLot.action" back="park_listParkParkingLot.action">
  <@g.hidden "entity.id", (entity.id)!""/>
  <@g.text "名称", "entity.name", (entity.name)!""/>
</@g.form>
<@g.foot/>

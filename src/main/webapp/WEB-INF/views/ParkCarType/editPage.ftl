<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="车辆类型"/>
<@g.form action="park_editParkCarType.action" back="park_listParkCarType.action">
  <@g.hidden "entity.id", (entity.id)!""/>
  <@g.text "名称", "entity.name", (entity.name)!""/>
  <@g.text "编码", "entity.code", (entity.code)!""/>
  <@g.select "类别", "entity.type", (entity.type)!2, [[2, "临时车"], [1, "固定车"]]/>
  <@g.select "状态", "entity.status", (entity.status)!1, [[1, "启用"], [0, "禁用"]]/>
</@g.form>
<@g.foot/>

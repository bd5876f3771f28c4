<#-- tempParkDevice, tempLocalHost (其 IP) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign d = tempParkDevice!{}>
<@g.head title="车牌识别相机"/>
<@g.form action="park_editParkDevice.action" back="park_listParkDevice.action">
  <@g.hidden "entity.id", d.id!""/>
  <@g.text "名称", "entity.name", d.name!"", "onchange=\"parkCheck(this, 'park_isExistParkDevice.action')\""/>
  <@g.text "IP 地址", "entity.ipAddress", tempLocalHost!""/>
  <@g.text "端口", "entity.port", d.port!""/>
  <@g.text "序列号", "entity.sn", d.sn!""/>
  <@g.select "显示屏", "entity.displayType", d.displayType!0, [[0, "双色屏"], [1, "单色屏"]]/>
  <#list ["deviceType", "macAddress", "avoption", "priorities", "algorithmVersion", "firmVersion", "sdkVersion"] as f><@g.hidden "entity." + f, d[f]!""/></#list>
  <@g.hidden "entity.parkChannel.id", (d.parkChannel.id)!""/>
</@g.form>
<@g.foot/>

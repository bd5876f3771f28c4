<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="门禁读头" filters=[["entity.name", "名称"]]>
  parkGrid({entity: "ParkAccDoor", ops: "add,edit,del,enable,disable",
      params: {cellMethods: "getDoorNameByAccDoorId:doorId,getDeviceAliasByDeviceId:deviceId"},
      cols: [["名称", "name"], ["门", "getDoorNameByAccDoorId"], ["门禁设备", "getDeviceAliasByDeviceId"], ["通道", "parkChannel.name"],
             ["启用", function (r) { return r.status == 1 ? "是" : "否"; }]]});
</@g.page>

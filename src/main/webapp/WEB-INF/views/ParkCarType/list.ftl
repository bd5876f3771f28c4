<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="车辆类型" filters=[["entity.name", "名称"]]>
  parkGrid({entity: "ParkCarType", ops: "add,edit,del",
      cols: [["名称", "name"], ["编码", "code"], ["类别", function (r) { return r.type == 1 ? "固定车" : "临时车"; }],
             ["状态", function (r) { return r.status == 1 ? "启用" : "禁用"; }]]});
</@g.page>

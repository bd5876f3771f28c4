<#-- 有车辆的人员 (getAll 只列有车牌的人员, 一个车牌一行); filterIds 是不列出的人员编号, 无时给占位 -1;
     车牌列由表格列方法 getCarNumberByParkPersonId 给出 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="车辆人员" filters=[["entity.person.pin", "编号"], ["entity.person.name", "姓名"]]>
  parkGrid({entity: "ParkPerson", params: {filterIds: "-1", cellMethods: "getCarNumberByParkPersonId"},
      cols: [["编号", "person.pin"], ["姓名", "person.name"], ["车牌", "getCarNumberByParkPersonId"]],
      rowOps: [["车辆", function (r) { return "park_getByIdParkPerson.action?id=" + r.id; }],
          ["添加车辆", function (r) { return "park_getByIdParkCarNumber.action?personPin=" + encodeURIComponent(r.person.pin); }]]});
</@g.page>

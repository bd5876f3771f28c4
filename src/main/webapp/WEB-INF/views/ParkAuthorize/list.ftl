<#-- 授权车 (getAll 以 parkAuthorize 为查询实体; searchName = lots/area/ents + 名称 按车场/区域/出入口筛选).
     首次使用先选车场模式 (isModelExist / setParkingLotModel). 编辑时 isTempEditPage 答 false 的是临时车授权 (只有入口区域). -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="授权车" filters=[["parkAuthorize.parkCarNumber.carNumber", "车牌"]]>
  var where = document.createElement("select");
  where.name = "searchName";
  where.add(new Option("全部位置", ""));
  document.querySelector("#gridFilter button").before(where, " ");
  parkPost("park_getAreaEntCountTreeJsonParkParkingAreaEx.action").then(function (d) {
      (function walk(nodes, indent) {
          (nodes || []).forEach(function (n) { where.add(new Option(indent + n.text, n.id)); walk(n.item, indent + "　"); });
      })(d && d.item, "");
  });
  var grid = parkGrid({entity: "ParkAuthorize", ops: "add",
      cols: [["车牌", "parkCarNumber.carNumber"], ["车辆类型", "parkCarType.name"], ["车位", "parkParkingSpace.spaceName"],
          ["开始", "stratTime"], ["结束", "endTime"], ["欠款", "debt"], ["操作员", "operatorName"]],
      rowOps: [["编辑", function (r) { return "javascript:edit(" + r.id + ")"; }],
          ["人员", function (r) { return "park_getByIdParkPerson.action?id=" + (r.parkPerson && r.parkPerson.id); }]]});
  var bar = document.getElementById("gridOps");
  bar.innerHTML += '<a href="park_batchAddParkAuthorize.action">批量新增</a> <a href="javascript:temp()">临时车授权</a> ';
  [["注销", "logout", true], ["自动分配车位", "autoParkingSpace"], ["同步到设备", "syncAuthorizeToDev"]].forEach(function (o) {
      var b = document.createElement("button");
      b.textContent = o[0];
      b.onclick = function () {
          var ids = Array.prototype.map.call(document.querySelectorAll("input[name=gridId]:checked"), function (c) { return c.value; });
          if (o[2] && !ids.length) return;
          parkPost("park_" + o[1] + "ParkAuthorize.action", {ids: ids.join(",")}).then(function (a) { parkDone(a, grid.reload); });
      };
      bar.appendChild(b);
  });
  function edit(id) {
      parkPost("park_isTempEditPageParkAuthorize.action", {id: id}).then(function (fixed) {
          location.href = "park_getByIdParkAuthorize.action?id=" + id + (fixed === false ? "&temp=1" : "");
      });
  }
  function temp() {
      parkPost("park_isTempExistParkAuthorize.action").then(function (none) {
          if (none === false) alert("临时车授权已存在, 请在列表中编辑"); else location.href = "park_getByIdParkAuthorize.action?temp=1";
      });
  }
  parkPost("park_isModelExistParkAuthorize.action").then(function (has) {
      if (has !== false) return;
      var m = prompt("首次使用, 请选择车场模式: one (单车场) 或 many (多车场)", "one");
      if (m === "one" || m === "many") parkPost("park_setParkingLotModelParkAuthorize.action", {parkingLotModel: m}).then(function (a) { parkDone(a, grid.reload); });
  });
</@g.page>

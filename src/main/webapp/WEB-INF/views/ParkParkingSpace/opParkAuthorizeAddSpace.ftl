<#-- 授权页的车位选择: 排除已授权的车位 (filterSpaceIds, 无时 -1); 选中后调用 opener.parkSpacePicked(id, 名称) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="选择车位" filters=[["entity.spaceName", "车位"]]>
  parkGrid({entity: "ParkParkingSpace", params: {filterIds: "${filterSpaceIds!-1}"},
      cols: [["车位", "spaceName"], ["区域", "parkParkingArea.name"]],
      rowOps: [["选择", function (r) { return "javascript:pick(" + r.id + ", '" + parkEsc(r.spaceName) + "')"; }]]});
  function pick(id, name) {
      if (window.opener && window.opener.parkSpacePicked) window.opener.parkSpacePicked(id, name);
      window.close();
  }
</@g.page>

<#--
  列表页与编辑页共用的宏 (脚本见 /js/park-grid.js 顶部的说明).
  列表页:
    <#import "/WEB-INF/views/common/grid.ftl" as g>
    <@g.page title="车辆类型" filters=[["entity.name","名称"]]>
      parkGrid({entity: "ParkCarType", ops: "add,edit,del", cols: [["名称", "name"], ["编码", "code"]]});
    </@g.page>
    给出表格 #grid、操作条 #gridOps、分页 #gridPager、筛选表单 #gridFilter (filters: [[参数名, 标题], ...]);
    宏体是页面脚本 (park-grid.js 已载入).
  编辑页或其他页:
    <@g.head title="车辆类型"/>
    <@g.form action="park_editParkCarType.action" back="park_listParkCarType.action">
      <@g.hidden "entity.id", (entity.id)!""/>
      <@g.text "名称", "entity.name", (entity.name)!""/>
      <@g.select "类别", "entity.type", (entity.type)!2, [[2, "临时车"], [1, "固定车"]]/>
    </@g.form>
    <@g.foot/>
  (位置参数之间用逗号, 缺省值写全 x!"": 否则 "a" (b)! 会被读成函数调用.) 数字按 0.###### 输出 (无千位分隔).
  page 宏带 menu=true 时先列出模块各界面的链接 (菜单入口页用).
  视图自动按 HTML 转义 ${...}; 已是 HTML 的值用 ?no_esc.
-->
<#macro head title>
<#setting number_format="0.######">
<!DOCTYPE html>
<html lang="zh-CN">
<head>
<meta charset="UTF-8">
<title>${title}</title>
<script src="${base}/js/park-grid.js"></script>
</head>
<body>
<h2>${title}</h2>
</#macro>

<#macro foot>
</body>
</html>
</#macro>

<#macro page title filters=[] menu=false>
<@head title=title/>
<#if menu><@nav/></#if>
<#if filters?has_content>
<form id="gridFilter">
<#list filters as f>${f[1]} <input name="${f[0]}"> </#list>
<button>查询</button>
</form>
</#if>
<div id="gridOps"></div>
<table id="grid" border="1" cellspacing="0" cellpadding="3"></table>
<div id="gridPager"></div>
<script>
<#nested>
</script>
<@foot/>
</#macro>

<#-- 表单: 提交到 action (JSON 答复), 成功后转到 back; before: 提交前执行的脚本 -->
<#macro form action back="" id="editForm" before="">
<form id="${id}" onsubmit="${before} return parkSubmit(this, '${action}', '${back}')">
<#nested>
<p><button>保存</button> <a href="javascript:history.back()">返回</a></p>
</form>
</#macro>

<#function str v><#return v?is_number?then(v?c, v?is_boolean?then(v?c, v?is_date_like?then(v?string("yyyy-MM-dd HH:mm:ss"), v?string)))></#function>

<#macro hidden name value=""><#if str(value) != ""><input type="hidden" name="${name}" value="${str(value)}"></#if></#macro>

<#macro text label name value="" extra="">
<p>${label} <input name="${name}" value="${str(value)}" ${extra?no_esc}></p>
</#macro>

<#macro select label name value options extra="">
<p>${label} <select name="${name}" ${extra?no_esc}><#list options as o><option value="${str(o[0])}"<#if str(o[0]) == str(value)> selected</#if>>${o[1]}</option></#list></select></p>
</#macro>

<#macro nav>
<p><#list [["ParkParkingLot", "停车场"], ["ParkParkingAreaEx", "停车区域"], ["ParkParkingSpace", "车位"], ["ParkPavilio", "岗亭"],
  ["ParkChannel", "通道"], ["ParkDevice", "相机"], ["ParkAccDoor", "门禁读头"], ["ParkCarType", "车辆类型"], ["ParkTemporaryCharge", "临时车收费"],
  ["ParkShiftDefinition", "班次"], ["ParkBlackWhite", "黑白名单"], ["ParkPerson", "人员"], ["ParkCarNumber", "车辆"], ["ParkAuthorize", "授权"],
  ["ParkCarDelay", "固定车延期"], ["ParkRecordin", "在场车辆"], ["ParkRecordinReport", "入场记录"], ["ParkRecordout", "出场记录"],
  ["ParkChargeDetail", "收费明细"], ["ParkDailyReport", "日报"], ["ParkMonthlyReport", "月报"], ["ParkWorkRecord", "交接班"],
  ["ParkLevelRecord", "授权记录"], ["ParkTicketRecord", "岗亭收费"]] as m><a href="${base}/park_list${m[0]}.action">${m[1]}</a> | </#list>
<a href="${base}/park_getParamParkParkingLotSet.action">参数设置</a> | <a href="${base}/parkChart.html">图表</a></p>
</#macro>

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

<#macro page title filters=[]>
<@head title=title/>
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

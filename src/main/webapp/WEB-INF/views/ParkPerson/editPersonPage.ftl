<#-- 人员的车辆: tempParkCarNumberList (getById 按人员 id 查出); 编辑/删除单个车辆, 添加车辆 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign list = tempParkCarNumberList![]>
<#assign person = (list?has_content)?then(list[0].parkPerson.person, {})>
<@g.head title="人员车辆 ${person.name!} ${person.pin!}"/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>车牌</th><th>卡号</th><th>车位</th><th></th></tr>
<#list list as c>
<tr><td>${(c.carNumber!)}</td><td>${(c.cardNo!)}</td><td>${(c.parkingLot!)}</td>
  <td><a href="park_getByIdParkCarNumber.action?id=${c.id?c}">编辑</a> <a href="javascript:del(${c.id?c})">删除</a></td></tr>
</#list>
</table>
<p><#if person.pin??><a href="park_getByIdParkCarNumber.action?personPin=${person.pin?url('UTF-8')}">添加车辆</a><#else><a
  href="park_getParkPersonInfoByIdParkCarNumber.action?id=${(Parameters.id!)?url('UTF-8')}">添加车辆</a></#if>
  <a href="park_listParkPerson.action">返回</a></p>
<script>
function del(id) {
    if (confirm("确定删除?")) parkPost("park_delParkCarNumber.action", {ids: id}).then(function (a) { parkDone(a, function () { location.reload(); }); });
}
</script>
<@g.foot/>

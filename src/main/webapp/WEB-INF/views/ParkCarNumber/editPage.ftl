<#-- 车辆编辑/新增: entity (getById), editPage; 新增时人员可由 ?personPin= 给出, 否则按姓名或编号查 (getSearchPerson, 值为编号) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#import "_form.ftl" as f>
<#assign e = entity!{} pin = (e.parkPerson.person.pin)!(Parameters.personPin!"")>
<@g.head title="车辆"/>
<@f.form e=e pin=pin plateNumber=(e.carNumber!)?remove_beginning(e.carArea!)>
  <p>人员 <#if pin == ""><input id="who" placeholder="姓名或编号"> </#if><select name="personPin" id="pin" onchange="cards(this.value)"><#if pin != ""><option value="${pin}">${pin}</option></#if></select></p>
</@f.form>
<#if pin == ""><script>parkPersonPicker(document.getElementById("who"), document.getElementById("pin"), function () { cards(document.getElementById("pin").value); });</script></#if>
<@g.foot/>

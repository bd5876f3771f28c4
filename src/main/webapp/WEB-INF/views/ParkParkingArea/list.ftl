<#assign areaEntity = "ParkParkingArea">
<#include "/WEB-INF/views/ParkParkingAreaEx/list.ftl">

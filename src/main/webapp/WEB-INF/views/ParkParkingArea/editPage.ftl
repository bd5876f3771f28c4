<#assign areaEntity = "ParkParkingArea">
<#include "/WEB-INF/views/ParkParkingAreaEx/editPage.ftl">

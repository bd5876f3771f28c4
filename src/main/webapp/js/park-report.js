/*
 * 记录与报表列表页 (入场/出场记录, 收费明细, 日/月报表, 交接班, 授权记录) 的小脚本, 与 park-grid.js 同用;
 * 页框见 views/common/report.ftl.
 * parkRange(from, to, days, dateOnly): 筛选表单 #gridFilter 中起止时间字段为空时填上近 days 天 (止于明天 0 点);
 *   这些列表的查询按起止时间拼条件, 缺一不可.
 * parkExport(entity, required): 以筛选表单拼 queryConditions ("&名=值&名=值..."), 打开 park_export<entity>.action
 *   (CSV 下载); required 中的字段为空时提示而不导出.
 * parkLabel(map, path): 列 path 的取值换成文字, 如 parkLabel({1: "现金"}, "paymentMethod").
 */
function parkTime(d, dateOnly) {
    var p = function (n) { return (n < 10 ? "0" : "") + n; };
    var s = d.getFullYear() + "-" + p(d.getMonth() + 1) + "-" + p(d.getDate());
    return dateOnly ? s : s + " 00:00:00";
}

function parkRange(from, to, days, dateOnly) {
    var f = document.getElementById("gridFilter").elements, now = new Date();
    var end = new Date(now.getFullYear(), now.getMonth(), now.getDate() + 1);
    if (!f[from].value) f[from].value = parkTime(new Date(end.getFullYear(), end.getMonth(), end.getDate() - days), dateOnly);
    if (!f[to].value) f[to].value = parkTime(end, dateOnly);
}

function parkExport(entity, required) {
    var q = "", missing = [];
    Array.prototype.forEach.call(document.getElementById("gridFilter").elements, function (el) {
        if (!el.name) return;
        if (!el.value && (required || []).indexOf(el.name) >= 0) missing.push(el.name);
        q += "&" + el.name + "=" + encodeURIComponent(el.value);
    });
    if (missing.length) {
        alert("请填写: " + missing.join(", "));
        return false;
    }
    location.href = "park_export" + entity + ".action?queryConditions=" + encodeURIComponent(q);
    return false;
}

function parkLabel(map, path) {
    return function (row) {
        var v = parkGet(path, row);
        return v == null ? "" : (map[v] !== undefined ? map[v] : v);
    };
}

/* 通道状态与进出事件 (导出的转换同此) */
var PARK_CHANNEL_STATES = {1: "大车场入口", 2: "大车场出口", 3: "小车场入口", 4: "小车场出口", 5: "中央收费点", 6: "中央收费出口"};
var PARK_EVENT_TYPES = {1: "正常进出", 2: "固定车转临时车", 3: "丢失卡", 4: "超时收费", 5: "人工开闸", 6: "取消开闸",
    7: "过期固定车收费", 8: "访客车辆", 9: "车牌校正", 10: "车牌不匹配", 11: "在线预缴费", 12: "在线已缴费"};

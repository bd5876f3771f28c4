/*
 * 车辆、人员与授权页面的选择控件 (无框架, 与 park-grid.js 一起载入).
 * parkXmlOptions(select, url, params, selected): 把 <complete><option value="..">..</option></complete> 答复的选项加入下拉框.
 * parkPersonPicker(input, select, then): input 改动后用 park_getSearchPersonParkPerson.action?name= 列出人员 (值为编号), 再调 then().
 * parkCarTypes(select, selected): 启用的固定车类型 (park_getFieldTreeJsonParkCarType.action?type=1).
 * parkEntrances(div, checked): 入口区域复选框, 取 park_getAreaEntCountTreeJsonParkParkingAreaEx.action 树中 "ents名称" 节点;
 *   checked: 选中的 "ents名称" 数组. parkEntranceIds(div): 选中的以逗号连接 (动作的 parkEntZoneIds).
 */
function parkXmlOptions(select, url, params, selected) {
    return parkPost(url, params).then(function (t) {
        var doc = new DOMParser().parseFromString(typeof t === "string" && t ? t : "<complete/>", "text/xml");
        Array.prototype.forEach.call(doc.getElementsByTagName("option"), function (o) {
            var op = new Option(o.textContent, o.getAttribute("value"));
            op.selected = op.value === String(selected);
            select.add(op);
        });
    });
}

function parkPersonPicker(input, select, then) {
    input.onchange = function () {
        select.length = 0;
        parkXmlOptions(select, "park_getSearchPersonParkPerson.action", {name: input.value}).then(function () {
            if (then) then();
        });
    };
}

function parkCarTypes(select, selected) {
    parkPost("park_getFieldTreeJsonParkCarType.action", {type: 1}).then(function (d) {
        parkOptions(select, d && d.item, "id", "text", selected);
    });
}

function parkEntrances(div, checked) {
    parkPost("park_getAreaEntCountTreeJsonParkParkingAreaEx.action").then(function (d) {
        (function walk(nodes, path) {
            (nodes || []).forEach(function (n) {
                if (String(n.id).indexOf("ents") === 0) {
                    div.innerHTML += '<label><input type="checkbox" value="' + parkEsc(n.id) + '"'
                        + (checked.indexOf(String(n.id)) >= 0 ? " checked" : "") + "> " + parkEsc(path + n.text) + "</label> ";
                }
                walk(n.item, path + n.text + " / ");
            });
        })(d && d.item, "");
    });
}

function parkEntranceIds(div) {
    return Array.prototype.map.call(div.querySelectorAll("input:checked"), function (c) { return c.value; }).join(",");
}

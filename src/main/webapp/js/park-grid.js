/*
 * 列表页与编辑页共用的小脚本 (无框架).
 * 列表页 (WEB-INF/views/<Entity>/list.ftl), 用 views/common/grid.ftl 的宏:
 *   <#import "/WEB-INF/views/common/grid.ftl" as g>
 *   <@g.page title="车辆类型" filters=[["entity.name","名称"]]>
 *     parkGrid({entity: "ParkCarType", ops: "add,edit,del,enable,disable",
 *               cols: [["名称", "name"], ["车场", "parkParkingLot.name"], ["状态", function (r) { return r.status; }]],
 *               params: {cellMethods: "getXxx:ipAddress"}});
 *   </@g.page>
 *   表格数据: park_getAll<entity>.action (或 opts.url) 的 {total, pageCount, posStart, rows}; 发送 posStart, count,
 *   opts.params (对象或返回对象的函数) 与筛选表单 #gridFilter 的字段 (如 entity.name).
 *   列: [标题, 属性路径 (值转义) | function(row) (返回 HTML)].
 *   ops: add → park_getById<entity>.action (或 opts.addUrl), edit → park_getById<entity>.action?id=<id>,
 *   del/enable/disable → POST park_<op><entity>.action ids=1,2 (+ opts.opParams); 答 {ret, msg}: ret 非 "ok" 或
 *   有 msg 时 alert. opts.rowOps: 额外的行链接 [[文字, function(row) { return url; }]]. 返回 {reload}.
 * 编辑页: 用 grid.ftl 的 form 宏 (POST 表单到 action, 答 {ret:"ok"} 时转到 back, 否则 alert msg).
 * parkPost(url, params|form) → Promise(JSON 或文本); parkGet(path, row) 取属性路径; parkEsc(v) 转义 HTML;
 * parkOptions(select, list, valueKey, textKey, selected) 填下拉框; parkChecked() 表格中勾选的 id.
 * parkCheck(input, url): 值改动后 POST {input.name: 值} 到 isExist 类动作, 答 false 时提示已存在
 *   (用法 <@g.text "名称" "entity.name" v "onchange=\"parkCheck(this, 'park_isExistParkPavilio.action')\""/>).
 */
function parkPost(url, params) {
    var body = params instanceof HTMLFormElement ? new URLSearchParams(new FormData(params)) : new URLSearchParams(params || {});
    return fetch(url, {method: "POST", body: body}).then(function (r) { return r.text(); }).then(function (t) {
        try { return JSON.parse(t); } catch (e) { return t; }
    });
}

function parkEsc(v) {
    return v == null ? "" : String(v).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

function parkGet(path, row) {
    return String(path).split(".").reduce(function (o, k) { return o == null ? null : o[k]; }, row);
}

function parkOptions(select, list, valueKey, textKey, selected) {
    (list || []).forEach(function (x) {
        var o = new Option(parkGet(textKey, x), parkGet(valueKey, x));
        o.selected = String(o.value) === String(selected);
        select.add(o);
    });
}

function parkChecked() {
    return Array.prototype.map.call(document.querySelectorAll("input[name=gridId]:checked"), function (c) { return c.value; });
}

function parkCheck(input, url) {
    if (input.value === input.defaultValue) return;
    var p = {};
    p[input.name] = input.value;
    parkPost(url, p).then(function (free) { if (free === false) alert(input.value + " 已存在"); });
}

function parkDone(ans, back) {
    if (ans && ans.ret !== undefined && ans.ret !== "ok") {
        alert(ans.msg || ans.ret);
        return false;
    }
    if (ans && ans.msg) alert(ans.msg);
    if (typeof back === "function") back(ans); else if (back) location.href = back; else history.back();
    return true;
}

function parkSubmit(form, url, back) {
    parkPost(url, form).then(function (ans) { parkDone(ans, back); });
    return false;
}

function parkGrid(opts) {
    var e = opts.entity, size = opts.pageSize || 20, pos = 0;
    var table = document.getElementById("grid"), filter = document.getElementById("gridFilter");
    var bar = document.getElementById("gridOps"), ops = (opts.ops || "").split(",");
    var val = function (x) { return typeof x === "function" ? x() : (x || {}); };
    if (ops.indexOf("add") >= 0) bar.innerHTML += '<a href="' + (opts.addUrl || "park_getById" + e + ".action") + '">新增</a> ';
    ["del", "enable", "disable"].forEach(function (op) {
        if (ops.indexOf(op) < 0) return;
        var b = document.createElement("button");
        b.textContent = {del: "删除", enable: "启用", disable: "禁用"}[op];
        b.onclick = function () {
            var ids = parkChecked();
            if (ids.length && (op !== "del" || confirm("确定删除?"))) {
                var p = val(opts.opParams);
                p.ids = ids.join(",");
                parkPost("park_" + op + e + ".action", p).then(function (a) { parkDone(a, load); });
            }
        };
        bar.appendChild(b);
    });
    function load() {
        var p = new URLSearchParams(filter ? new FormData(filter) : undefined), extra = val(opts.params);
        Object.keys(extra).forEach(function (k) { p.set(k, extra[k]); });
        p.set("posStart", pos);
        p.set("count", size);
        parkPost(opts.url || "park_getAll" + e + ".action", p).then(function (data) {
            var links = (ops.indexOf("edit") >= 0 ? [["编辑", function (x) { return "park_getById" + e + ".action?id=" + x.id; }]] : []).concat(opts.rowOps || []);
            var h = "<tr><th></th>" + opts.cols.map(function (c) { return "<th>" + c[0] + "</th>"; }).join("") + "<th></th></tr>";
            (data.rows || []).forEach(function (r) {
                h += '<tr><td><input type="checkbox" name="gridId" value="' + r.id + '"></td>';
                opts.cols.forEach(function (c) {
                    h += "<td>" + (typeof c[1] === "function" ? c[1](r) : parkEsc(parkGet(c[1], r))) + "</td>";
                });
                h += "<td>" + links.map(function (l) { return '<a href="' + l[1](r) + '">' + l[0] + "</a>"; }).join(" ") + "</td></tr>";
            });
            table.innerHTML = h;
            var pager = document.getElementById("gridPager");
            pager.innerHTML = "共 " + data.total + " 条 ";
            if (pos > 0) pager.appendChild(pageLink("上一页", pos - size));
            if (pos + size < data.total) pager.appendChild(pageLink("下一页", pos + size));
        });
    }
    function pageLink(text, to) {
        var a = document.createElement("a");
        a.href = "#";
        a.textContent = " " + text;
        a.onclick = function () { pos = to; load(); return false; };
        return a;
    }
    if (filter) filter.onsubmit = function () { pos = 0; load(); return false; };
    load();
    return {reload: load};
}

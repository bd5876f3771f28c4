/*
 * Stand-in for the platform's export-capable CRUD action base (com.zk.common.web.ExportCrudAction):
 * getDataSource runs the export HQL with the ? values of the last ExportUtil.packageHQL; exportNew writes
 * the rows as a CSV download (UTF-8 with BOM).
 * Columns: request parameter exportFields="path[:title],..." when given, else the first row's simple
 * properties (Object[] rows: their positions). formats: field -> "dateLong"/"dateShort"; converters:
 * field -> ["value=label", ...]. File name: request parameter tableNameParam, else the entity's name.
 */
package com.zk.common.web;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ExportUtil;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ExportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {

    /** 导出 HQL 的全部行 (? 依次绑定 packageHQL 留下的值) */
    public List<?> getDataSource(String hql) {
        return biz.find(hql, ExportUtil.takeValues());
    }

    /** 写 CSV 下载, 返回 null */
    public String exportNew(List<?> rows, Map<String, String> formats, Map<String, List<String>> converters, Object extra) {
        List<String[]> columns = exportColumns(rows);
        StringBuilder csv = new StringBuilder("\uFEFF");
        List<String> header = new ArrayList<String>();
        for (String[] c : columns) {
            header.add(c[1]);
        }
        appendLine(csv, header);
        if (rows != null) {
            for (Object row : rows) {
                List<String> cells = new ArrayList<String>();
                for (String[] c : columns) {
                    Object value = c[0].isEmpty() ? row : AuthPageUtil.readProperty(row, c[0]);
                    cells.add(cellText(c[0], value, formats, converters));
                }
                appendLine(csv, cells);
            }
        }
        String title = request.getParameter("tableNameParam");
        if (title == null || title.trim().isEmpty()) {
            title = entity != null ? entity.getClass().getSimpleName() : "export";
        }
        try {
            String fileName = URLEncoder.encode(title.trim() + ".csv", "UTF-8").replace("+", "%20");
            response.setContentType("text/csv;charset=UTF-8");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + fileName);
            PrintWriter writer = response.getWriter();
            writer.write(csv.toString());
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    /** {路径, 标题} */
    private List<String[]> exportColumns(List<?> rows) {
        List<String[]> columns = new ArrayList<String[]>();
        String[] fields = AuthPageUtil.splitList(request.getParameter("exportFields"));
        for (String f : fields) {
            int colon = f.indexOf(':');
            columns.add(colon > 0 ? new String[] {f.substring(0, colon).trim(), f.substring(colon + 1).trim()}
                    : new String[] {f, f});
        }
        if (!columns.isEmpty() || rows == null || rows.isEmpty() || rows.get(0) == null) {
            return columns;
        }
        Object first = rows.get(0);
        if (first instanceof Object[]) {
            for (int i = 0; i < ((Object[]) first).length; i++) {
                columns.add(new String[] {String.valueOf(i), String.valueOf(i + 1)});
            }
        } else if (AuthPageUtil.isSimpleType(first.getClass())) {
            columns.add(new String[] {"", "value"});
        } else {
            for (PropertyDescriptor pd : AuthPageUtil.properties(first.getClass())) {
                if (AuthPageUtil.isSimpleType(pd.getPropertyType())) {
                    columns.add(new String[] {pd.getName(), pd.getName()});
                }
            }
        }
        return columns;
    }

    private static String cellText(String field, Object value, Map<String, String> formats,
            Map<String, List<String>> converters) {
        if (value == null) {
            return "";
        }
        String text;
        if (value instanceof Date) {
            String format = formats == null ? null : formats.get(field);
            text = new SimpleDateFormat("dateShort".equals(format) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
        } else {
            text = String.valueOf(value);
        }
        List<String> pairs = converters == null ? null : converters.get(field);
        if (pairs != null) {
            for (String pair : pairs) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(text)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return text;
    }

    private static void appendLine(StringBuilder csv, List<String> cells) {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                csv.append(',');
            }
            String c = cells.get(i) == null ? "" : cells.get(i);
            if (c.indexOf(',') >= 0 || c.indexOf('"') >= 0 || c.indexOf('\n') >= 0 || c.indexOf('\r') >= 0) {
                c = "\"" + c.replace("\"", "\"\"") + "\"";
            }
            csv.append(c);
        }
        csv.append("\r\n");
    }
}

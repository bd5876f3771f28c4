/*
 * Inserts one entry record and one exit record for a unique plate. It finds each one through the
 * paged GET endpoints and checks the id and the yyyy-MM-dd HH:mm:ss time format. It ends by
 * checking the error codes that both endpoints return for out-of-range page parameters.
 */
package com.zk.park.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zk.park.app.ParkMvcTestBase;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;

/** REST 分页取进出场记录 */
class ParkTransactionRestfulTest extends ParkMvcTestBase {

    private JSONObject list(String which, String pageNo, String pageSize) throws Exception {
        return new JSONObject(perform(get("/api/parkTransaction/listParkRecord" + which).param("pageNo", pageNo).param("pageSize", pageSize)));
    }

    /** 逐页找车牌所在的行 */
    private JSONObject find(String which, String plate) throws Exception {
        // Fetches pages of 1000, the largest size the endpoint accepts. A page shorter than that
        // is the last one, so the search stops with null, while a page of exactly 1000 rows
        // triggers one more request.
        for (int page = 1;; page++) {
            JSONObject reply = list(which, String.valueOf(page), "1000");
            // Every page fetched must succeed with code 0.
            assertEquals(0, reply.getInt("code"), reply.toString());
            JSONArray rows = reply.getJSONArray("data");
            for (int i = 0; i < rows.length(); i++) {
                if (plate.equals(rows.getJSONObject(i).optString("carNumber"))) {
                    return rows.getJSONObject(i);
                }
            }
            if (rows.length() < 1000) {
                return null;
            }
        }
    }

    @Test
    void entryAndExitRecordsArePaged() throws Exception {
        String plate = "桂K" + uniq();
        // Relies on an existing car type with code tempA.
        ParkCarType temp = (ParkCarType) one("from ParkCarType where code = 'tempA'");
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber(plate);
        in.setParkCarType(temp);
        in.setStatus((short) 1);
        in.setCheckInTime(Timestamp.valueOf("2024-05-01 09:15:00"));
        in.setParkingAreaName("区" + plate);
        save(in);
        ParkRecordout out = new ParkRecordout();
        out.setCarNumber(plate);
        out.setParkCarType(temp);
        out.setCheckOutTime(Timestamp.valueOf("2024-05-01 11:00:00"));
        save(out);

        JSONObject row = find("in", plate);
        assertEquals(in.getId().intValue(), row.getInt("id"));
        assertEquals("2024-05-01 09:15:00", row.getString("checkInTime"));
        assertEquals("区" + plate, row.getString("parkingAreaName"));
        row = find("out", plate);
        assertEquals(out.getId().intValue(), row.getInt("id"));
        assertEquals("2024-05-01 11:00:00", row.getString("checkOutTime"));

        for (String which : new String[] {"in", "out"}) {
            // A pageSize of 1001 is one above the accepted maximum and returns -91; a pageNo of 0
            // or a negative pageSize returns -90.
            assertEquals(-91, list(which, "1", "1001").getInt("code"));
            assertEquals(-90, list(which, "0", "10").getInt("code"));
            assertEquals(-90, list(which, "1", "-5").getInt("code"));
            // 缺页号: Spring 先回 400, 方法里的 -92 到不了
            assertEquals(400, mvc().perform(get("/api/parkTransaction/listParkRecord" + which).servletPath("/api").param("pageSize", "10"))
                    .andReturn().getResponse().getStatus());
        }
    }
}

/*
 * Builds an entrance with a booth and a lane and writes a 200x100 JPEG under the configured photo
 * directory. It saves an entry record pointing at that photo, plus an exit record with a parking
 * meter charge. It then checks the App entry-record list and detail, where the photo comes back
 * base64-encoded. Last come the charge-detail list and detail, including their time-window filter.
 */
package com.zk.park.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;

/** App 查缴费明细与入场记录 (照片以 base64 返回) */
class ParkAppRecordTest extends ParkMvcTestBase {

    @Test
    void chargeDetailsAndEntryRecordsWithPhotos() throws Exception {
        String tag = uniq();
        String plate = "粤B" + tag;
        ParkEntranceArea entrance = newEntranceArea(tag);
        ParkPavilio booth = new ParkPavilio();
        booth.setName("亭" + tag);
        booth.setParkEntranceArea(entrance);
        ParkChannel lane = new ParkChannel();
        lane.setName("道" + tag);
        lane.setState((short) 3);
        lane.setParkPavilio(save(booth));
        save(lane);

        String photo = "apptest/" + tag + ".jpg";
        // The full path is photoSavePath + photoFixPath + the relative name; the entry record
        // stores only the relative apptest/<tag>.jpg.
        File file = new File(PropertiesUtil.getValue("park.photoSavePath") + PropertiesUtil.getValue("park.photoFixPath") + photo);
        // Creates the apptest directory if it is absent.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", file);

        ParkCarType temp = (ParkCarType) one("from ParkCarType where code = 'tempA'");
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber(plate);
        in.setParkCarType(temp);
        in.setCheckInTime(Timestamp.valueOf("2024-03-01 08:00:00"));
        in.setPhotoPathIn(photo);
        in.setChannelInId(lane.getId());
        in.setChannelState((short) 3);
        in.setParkingLotId(entrance.getParkParkingArea().getParkParkingLot().getId());
        in.setEventType((short) 0);
        in.setStatus((short) 1);
        save(in);
        ParkRecordout out = new ParkRecordout();
        out.setCarNumber(plate);
        out.setUserName("admin");
        out.setDutyName("值班" + tag);
        out.setCheckOutTime(Timestamp.valueOf("2024-03-01 10:30:00"));
        ParkParkingMeter meter = new ParkParkingMeter();
        // The meter links to the exit record by object and to the entry record by id.
        meter.setParkRecordout(save(out));
        meter.setRecordinId(in.getId());
        meter.setCarType(temp.getId());
        meter.setChargingType((short) 0);
        // 12 receivable minus 2 discount and 0 relief leaves 10 received.
        meter.setAmountReceivable(12.0);
        meter.setDiscountAmount(2.0);
        meter.setReliefAmount(0.0);
        meter.setReceiveAmount(10.0);
        meter.setPaymentMethod((short) 0);
        meter.setChargeTime(out.getCheckOutTime());
        save(meter);

        JSONObject page = app("/v1/getParkRecordin", "{\"carNumber\":\"" + plate + "\",\"pageNo\":1,\"pageSize\":10}").getJSONObject("data");
        assertEquals(1, page.getInt("totalCount"));
        JSONObject row = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("lot" + tag, row.getString("parkingLotName"));
        assertEquals("2024-03-01 08:00:00", row.getString("checkInTime"));
        // The list returns a decodable image narrower than the 200-pixel original, so it is a
        // smaller copy.
        assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(row.getString("photoPathIn")))).getWidth() < 200);

        JSONObject one = app("/v1/getParkRecordinById", "{\"id\":" + in.getId() + "}").getJSONObject("data");
        assertEquals(plate, one.getString("carNumber"));
        assertEquals("道" + tag, one.getString("channelName"));
        // The detail returns the file's exact bytes, base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())), one.getString("photoPathIn"));

        // Matched by duty name; the window from 2024-03-01 00:00 to 2024-03-02 00:00 contains the
        // 10:30 charge time.
        page = app("/v1/getParkChargeDetail", "{\"carNoOrOperator\":\"值班" + tag + "\",\"pageNo\":1,\"pageSize\":10,"
                + "\"startTime\":\"2024-03-01 00:00:00\",\"endTime\":\"2024-03-02 00:00:00\"}").getJSONObject("data");
        assertEquals(1, page.getInt("totalCount"));
        row = page.getJSONArray("rows").getJSONObject(0);
        assertEquals(plate, row.getString("carNumber"));
        assertEquals(10.0, row.getDouble("receiveAmount"));
        // The entry time comes from the linked entry record.
        assertEquals("2024-03-01 08:00:00", row.getString("checkInTime"));
        // A window on the next day excludes the charge, so the count is 0; the paging fields are
        // left out here.
        assertEquals(0, app("/v1/getParkChargeDetail", "{\"carNoOrOperator\":\"" + plate + "\","
                + "\"startTime\":\"2024-03-02 00:00:00\",\"endTime\":\"2024-03-03 00:00:00\"}").getJSONObject("data").getInt("totalCount"));

        one = app("/v1/getParkChargeDetailById", "{\"id\":" + meter.getId() + "}").getJSONObject("data");
        assertEquals(12.0, one.getDouble("amountReceivable"));
        // The type name is resolved from the meter's carType id.
        assertEquals(temp.getName(), one.getString("cardTypeName"));
    }
}

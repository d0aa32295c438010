package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.LTRestServices;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Objects;

import okhttp3.Request;
import okio.Buffer;

/** The build's own parts: the shipped R files, the database the Application opens, a request as LTRequest builds it. */
public class BuildTest extends AppTest {

    /** The R files shipped with fixed ids must match the resource table that aapt packages. */
    @Test
    public void shippedResourceIdsMatchThePackagedTable() throws Exception {
        for (Class<?> shipped : new Class<?>[]{androidx.cardview.R.class, com.evvebex.gauges.R.class}) {
            for (Class<?> type : shipped.getDeclaredClasses()) {
                Class<?> packaged = Class.forName("com.dravavel.fleetsafetypro.R$" + type.getSimpleName());
                for (Field f : type.getDeclaredFields()) {
                    assertTrue(shipped.getName() + "." + type.getSimpleName() + "." + f.getName(),
                            Objects.deepEquals(f.get(null), packaged.getField(f.getName()).get(null)));
                }
            }
        }
    }

    /** A travel with its locations and alerts, stored and read back through the DAOs, scored by BusinessHelper. */
    @Test
    public void travelIsStoredAndScored() {
        Travel travel = new Travel();
        travel.userId = 7;
        travel.startTime = "01/03/2026 10:00:00";
        travel.fechaHora = travel.startTime;
        travel.id = Database.mTravelDao.addTravel(travel);
        long first = Database.mLocationDao.addLocation(new Location(travel.id, -34.60, -58.38, "01/03/2026 10:00:05", 10));
        Database.mLocationDao.addLocation(new Location(travel.id, -34.61, -58.38, "01/03/2026 10:01:05", 20));
        Database.mAlertDao.addAlert(new Alerta(2, "01/03/2026 10:00:05", first, travel.id, 10));
        Database.mAlertDao.addAlert(new Alerta(2, "01/03/2026 10:00:35", first, travel.id, 10));
        Database.mAlertDao.addAlert(new Alerta(5, "01/03/2026 10:01:05", first, travel.id, 10));

        User user = new User();
        user.id = "7";
        BusinessHelper.buildSummary(travel, user);

        assertEquals(travel.id, Database.mTravelDao.getLastTravel(7).id);
        assertEquals(2, Database.mLocationDao.getLocationsByTravel(travel.id).size());
        assertEquals(3, Database.mAlertDao.getAlertasByTravel(travel.id).size());
        assertEquals(80, travel.scoreMaxSpeed);      // 2 speeding alerts at the default weight 1 (x10)
        assertEquals(90, travel.scoreBraking);
        assertEquals(91, travel.scoreGeneral);       // (80+100+90+100+100)/5 - 2 - 1
        assertEquals("1.1", travel.totalDistance);   // km between the two fixes
    }

    /** A JSON POST: the setting's base URL plus the call's path, the entity's fields as the body. */
    @Test
    public void requestCarriesTheEntityToTheServicePath() throws Exception {
        Travel travel = new Travel();
        travel.uuid = "4712345";
        travel.vehiculoId = 11;
        Request request = LTRestServices.createPostTravelRequest(travel, null).getOkHttpJsonRequest();

        assertEquals(Service.WS_URL + Service.WS_POST_TRAVEL, request.url().toString());
        Buffer body = new Buffer();
        request.body().writeTo(body);
        JsonObject json = JsonParser.parseString(body.readUtf8()).getAsJsonObject();
        assertEquals("4712345", json.get("uuid").getAsString());
        assertEquals(11, json.get("vehiculoId").getAsInt());
    }
}

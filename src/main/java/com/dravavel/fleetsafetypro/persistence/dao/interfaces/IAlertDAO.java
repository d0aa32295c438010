package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Alerta;

import java.util.List;

/**
 * Alert rows are keyed by the local travel id; updateApiTravelId gives all of a travel's alerts
 * the travel's server id.
 */
public interface IAlertDAO {
    /**
     * Returns a long to match the INTEGER AUTOINCREMENT key of FS_ALERT.
     */
    long addAlert(Alerta alerta);
    List<Alerta> getAlertasByTravel(long travel_id);
    int getAlertCountByTravel(long travel_id);
    int getAlertCount(long travel_id, int alert_type);
    void deleteAlertById(long alert_id);
    int updateAlert(Alerta alerta);
    int fetchNotProcessedAlertsCountByUser(long user_id);
    int fetchNotProcessedAlertsByTravel(long travel_id);
    List<Alerta> fetchNotProcessedAlertsByUser(long user_id);
    void deleteAllAlerts(long travel_id);
    int updateApiTravelId(String api_travel_id, long travel_id);
}

/*
 * Declares write-only access to metrics: add and update, no reads.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Metrica;

public interface IMetricDAO {
    long addMetric(Metrica metrica);
    int updateMetric(Metrica metrica);
}

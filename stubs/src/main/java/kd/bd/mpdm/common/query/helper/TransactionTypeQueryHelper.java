/*
 * Stand-in for the base data module's transaction type lookup: the saved record of entity
 * mpdm_transactiontype with that id.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TransactionTypeQueryHelper {

    public static DynamicObject getDataCacheByID(Long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "mpdm_transactiontype");
    }
}

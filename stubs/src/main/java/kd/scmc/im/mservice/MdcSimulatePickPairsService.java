/*
 * Stand-in for the inventory service that simulates picked sets of replacement groups. For each
 * order entry it groups the prop_mftstock entries that carry a replace plan or group id under
 * "0" + plan id (when set) + "-" + group id (when set). A group's picked set count is
 * sum(actissueqty - rejectedqty + feedingqty) x the order entry's qty / sum(demandqty), two
 * decimals rounded down, kept under entryId + "_" + key; a group whose demand is 0 is left out.
 */
package kd.scmc.im.mservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MdcSimulatePickPairsService {

    public Map<String, BigDecimal> simulatePickPairsWithOprKey(Set<String> orderIds, Set<String> entryIds,
            String oprKey, Map<String, Object> options) {
        Map<String, BigDecimal> pickPairs = new HashMap<>();
        QFilter orderFilter = new QFilter("id", "in", orderIds);
        for (DynamicObject order : BusinessDataServiceHelper.load("prop_mftorder", "treeentryentity", new QFilter[] {orderFilter})) {
            for (DynamicObject orderEntry : order.getDynamicObjectCollection("treeentryentity")) {
                String entryId = String.valueOf(orderEntry.getPkValue());
                if (!entryIds.contains(entryId)) {
                    continue;
                }
                Map<String, BigDecimal[]> groups = new HashMap<>();
                QFilter stockFilter = new QFilter("orderentryid", "=", entryId);
                for (DynamicObject stock : BusinessDataServiceHelper.load("prop_mftstock", "stockentry", new QFilter[] {stockFilter})) {
                    for (DynamicObject entry : stock.getDynamicObjectCollection("stockentry")) {
                        DynamicObject plan = entry.getDynamicObject("replaceplan");
                        long planId = plan == null ? 0L : plan.getLong("id");
                        String groupId = entry.getString("newreplacegroupid");
                        boolean hasGroupId = groupId != null && !groupId.isEmpty();
                        if (planId == 0L && !hasGroupId) {
                            continue;
                        }
                        String key = "0" + (planId != 0L ? String.valueOf(planId) : "") + (hasGroupId ? "-" + groupId : "");
                        BigDecimal[] sums = groups.computeIfAbsent(key, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                        sums[0] = sums[0].add(entry.getBigDecimal("actissueqty")).subtract(entry.getBigDecimal("rejectedqty"))
                                .add(entry.getBigDecimal("feedingqty"));
                        sums[1] = sums[1].add(entry.getBigDecimal("demandqty"));
                    }
                }
                for (Map.Entry<String, BigDecimal[]> group : groups.entrySet()) {
                    BigDecimal[] sums = group.getValue();
                    if (sums[1].signum() != 0) {
                        pickPairs.put(entryId + "_" + group.getKey(), sums[0].multiply(orderEntry.getBigDecimal("qty"))
                                .divide(sums[1], 2, RoundingMode.DOWN));
                    }
                }
            }
        }
        return pickPairs;
    }
}

/*
 * The library's start: plays the platform's part. It saves a work order with one entry, its
 * transaction type, unit, stock entries (one picked short, two forming a replacement group),
 * formula records and an operation record with three activities, then calls each job once and
 * prints what comes back.
 */
package kd.mmc.prop.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.prop.business.helper.PropMftOrderReportHelper;
import kd.mmc.prop.business.helper.WriteRepSubentryBOTPHelper;

/**
 * The records built here are shared state: the tests call saveRecords and reportRow before each
 * case, reload the saved records through BusinessDataServiceHelper.loadSingleFromCache, and change
 * them in place, and the jobs see those changes.
 */
public class PropHelperExample {

    /**
     * This id ties three records together: the order's tree entry, the stock record's orderentryid
     * and the report row's mftentryid; if any of them differs, the pick check has nothing to
     * compare.
     */
    public static final long ORDER_ENTRY_ID = 1002L;
    /**
     * The tests use this id to reload the saved transaction type and switch its pick and control
     * settings.
     */
    public static final long TRANSACTION_TYPE_ID = 401L;
    /**
     * The operation record is saved under this entity name, and the same name is passed to
     * writeRepSubentry so that it looks the activities up there.
     */
    public static final String OPERATION_ENTITY = "mpdm_processroute";

    /**
     * saveRecords has to run first, because every job reads saved records, not the objects passed
     * to it.
     */
    public static void main(String[] args) throws Exception {
        saveRecords();
        DynamicObject reportRow = reportRow();
        // The tests expect two warnings here: one for the short-picked entry M3001 and one for the
        // replacement group RP01(Plan)/G1.
        System.out.println("checkCompleteMaterialRequisition: " + PropMftOrderReportHelper.checkCompleteMaterialRequisition(reportRow));
        // This prints 6: baseqty 4 times rate 1.5.
        System.out.println("runFormula (order report row): " + PropMftOrderReportHelper.runFormula(reportRow, processActivity()));
        System.out.println("convertLongToStringSet: " + PropMftOrderReportHelper.convertLongToStringSet(new HashSet<>(Arrays.asList(1L, 2L))));
        DynamicObject bill = processReportBill();
        // Activity 9002 is already reported on the bill, so only rows for 9001 and 9003 are added.
        WriteRepSubentryBOTPHelper.writeRepSubentry(new ExtendedDataEntity[] {new ExtendedDataEntity(bill)}, OPERATION_ENTITY);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("sumentry").get(0).getDynamicObjectCollection("repsubentryentity");
        for (DynamicObject row : rows) {
            System.out.println("report sub-entry: activity " + row.getDynamicObject("repactivity") + ", seq " + row.get("seq")
                    + ", repactualqty " + row.get("repactualqty") + ", sourceid " + row.get("sourceid"));
        }
        // Index 0 holds the 9002 row that was already on the bill, so rows.get(1) is the first row
        // the write added, the one for activity 9001.
        System.out.println("runFormula (process report row): " + WriteRepSubentryBOTPHelper.runFormula(rows.get(1)));
    }

    /** Sets the property-value pairs on a record or entry row. */
    public static DynamicObject fill(DynamicObject obj, Object... pairs) {
        // The arguments must alternate between a name and a value. With an odd count, the last
        // name has no value, and pairs[i + 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    /**
     * The record is only built here, not saved; saveRecords saves the top-level records.
     */
    public static DynamicObject record(String entity, Object... pairs) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), pairs);
    }

    /**
     * The outer record carries only the id. The number and name sit on masterid, a second
     * bd_material record with the same id; the warnings quote its number, for example “M3001”.
     */
    private static DynamicObject material(long id, String number, String name) {
        return record("bd_material", "id", id, "masterid", record("bd_material", "id", id, "number", number, "name", name));
    }

    /** A stock entry of the order entry with picked issue, rejected and fed quantities. */
    public static DynamicObject stockEntry(DynamicObject stock, long id, String qtytype, int demandqty, int actissueqty,
            int rejectedqty, int feedingqty) {
        // The defaults (backflushed "A", key part, issue mode "A", not bulk) keep the entry inside
        // every control range. controlRangesLeaveOutEntries changes one of these fields at a time
        // to drop an entry from the check.
        return fill(stock.getDynamicObjectCollection("stockentry").addNew(), "id", id, "materialid", material(id, "M" + id, "物料" + id),
                "isbackflush", "A", "iskeypart", true, "issuemode", "A", "isbulkmaterial", false, "qtytype", qtytype,
                "demandqty", new BigDecimal(demandqty), "actissueqty", new BigDecimal(actissueqty),
                "rejectedqty", new BigDecimal(rejectedqty), "feedingqty", new BigDecimal(feedingqty),
                "fixscrap", BigDecimal.ZERO, "issinlowlimit", BigDecimal.ZERO, "priority", 1L);
    }

    /** Saves the records the jobs read. */
    public static void saveRecords() {
        // Clearing the store lets each test start again from the same saved state, with new record
        // objects.
        SaveServiceHelper.STORE.clear();
        // Precision account "1" maps to half-up rounding in PrecisionAccountEnum.
        DynamicObject unit = record("bd_measureunits", "id", 501L, "precision", 2, "precisionaccount", "1");
        // isreportpick true turns the pick check on. reportcontrol "A" sends messages to
        // warnResult ("B" sends them to strongControlResult, "C" gives none). An empty
        // reportcontrolrang leaves every entry in the check.
        DynamicObject transactionType = record("mpdm_transactiontype", "id", TRANSACTION_TYPE_ID, "isreportpick", true,
                "reportcontrol", "A", "reportcontrolrang", "");
        DynamicObject order = record("prop_mftorder", "id", 1001L, "transactiontype", transactionType);
        // reportqty 20 plus the report row's completqty 10 gives the cumulative 30 that the
        // requirement and the group check are measured against.
        fill(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", ORDER_ENTRY_ID, "qty", new BigDecimal(100),
                "reportqty", new BigDecimal(20), "unit", unit);
        // orderentryid links the stock record to the order entry; when it is set to 0, the check
        // finds no stock entries.
        DynamicObject stock = record("prop_mftstock", "id", 2001L, "orderentryid", ORDER_ENTRY_ID);
        // requires 30 x (210 - 10) x 95% / 100 + 10 = 67, picked 50 - 5 + 3 = 48
        fill(stockEntry(stock, 3001L, "A", 210, 50, 5, 3), "fixscrap", BigDecimal.TEN, "issinlowlimit", new BigDecimal(5));
        // a replacement group with 25 sets picked: (40 + 10) x 100 / 200
        DynamicObject plan = record("mpdm_replaceplan", "id", 601L, "number", "RP01", "name", "Plan");
        // Both entries have qtytype "B" and share group G1 of plan RP01, so the check counts them
        // as one group in sets, not entry by entry.
        fill(stockEntry(stock, 3002L, "B", 100, 40, 0, 0), "replaceplan", plan, "newreplacegroupid", "G1");
        fill(stockEntry(stock, 3003L, "B", 100, 10, 0, 0), "replaceplan", plan, "newreplacegroupid", "G1");
        // The record is saved under id 701, the id the report row's actstandardformula points to.
        // That reference carries no formula text, and an unsaved id such as 799 gives zero, so the
        // formula comes from this saved record.
        DynamicObject orderFormula = record("mpdm_processformula", "id", 701L,
                "formula", "prop_mftorderreport.sumentry[0].subentryentity[0].baseqty * mpdm_processactivity.rate");
        // Each activity carries this formula as actstandardformula1, and it is copied to the
        // written sub-entry row as actstandardformula.
        DynamicObject activityFormula = record("mpdm_processformula", "id", 702L,
                "formula", "prop_processreportbill.sumentry[0].repsubentryentity[0].repbaseqty * 2");
        // Operation entry 8002 is found through the bill's oprentryid. Its activities have ids
        // 9001 to 9003, actqty 1 to 3, and activity records with ids 9101 to 9103 sharing the
        // unit.
        DynamicObject operation = record(OPERATION_ENTITY, "id", 8001L);
        DynamicObject oprEntry = fill(operation.getDynamicObjectCollection("oprentryentity").addNew(), "id", 8002L);
        for (long id = 9001L; id <= 9003L; id++) {
            fill(oprEntry.getDynamicObjectCollection("actsubentryentity").addNew(), "id", id,
                    "actactivity", record("mpdm_activity", "id", id + 100, "unit", unit), "actresources", "R" + id,
                    "actstandardformula1", activityFormula, "actqty", new BigDecimal(id - 9000),
                    "actplanbegintime", "2026-12-01 08:00", "actplanfinishtime", "2026-12-01 17:00");
        }
        // Only the top-level records are saved. Materials, the plan and the activity records are
        // reached only through their parents.
        SaveServiceHelper.save(new DynamicObject[] {unit, transactionType, order, stock, orderFormula, activityFormula, operation});
    }

    /** A report row of a prop_mftorderreport bill: 10 more products of the order entry. */
    public static DynamicObject reportRow() {
        // The bill has two summary entries, and the returned row is the second subentryentity row
        // of the first one. The formula's sumentry[0].subentryentity[0] still reads this row's
        // baseqty, which shows that the helper evaluates a copy holding the row alone.
        DynamicObject bill = record("prop_mftorderreport", "id", 5001L);
        DynamicObject sumentry = bill.getDynamicObjectCollection("sumentry").addNew();
        bill.getDynamicObjectCollection("sumentry").addNew();
        sumentry.getDynamicObjectCollection("subentryentity").addNew();
        // mftentryid links the row to the order entry. matertype "C" keeps the row in the check,
        // where "D" would leave it out. completqty 10 adds to the reported 20, and baseqty 4 feeds
        // formula 701.
        return fill(sumentry.getDynamicObjectCollection("subentryentity").addNew(), "material", material(1L, "P001", "产品"),
                "mftentryid", ORDER_ENTRY_ID, "matertype", "C", "completqty", BigDecimal.TEN, "baseqty", new BigDecimal(4),
                "actstandardformula", record("mpdm_processformula", "id", 701L));
    }

    public static DynamicObject processActivity() {
        // The order formula reads this value as mpdm_processactivity.rate.
        return record("mpdm_processactivity", "id", 9101L, "rate", new BigDecimal("1.5"));
    }

    /** A process report bill on operation entry 8002 whose activity 9002 is already reported. */
    public static DynamicObject processReportBill() {
        DynamicObject bill = record("prop_processreportbill", "id", 6001L);
        // oprentryid 8002 matches the saved operation entry. The pre-filled row with sourceid
        // "9002" marks that activity as reported, so the write skips it.
        DynamicObject sumentry = fill(bill.getDynamicObjectCollection("sumentry").addNew(), "oprentryid", 8002L);
        fill(sumentry.getDynamicObjectCollection("repsubentryentity").addNew(), "sourceid", "9002", "seq", 2);
        return bill;
    }
}

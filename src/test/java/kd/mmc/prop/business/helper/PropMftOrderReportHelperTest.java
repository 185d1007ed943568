/*
 * Runs PropMftOrderReportHelper's pick check, formula evaluation and id conversion against the
 * records that PropHelperExample saves. Before each test, those records are saved again and a
 * fresh report row is built. Tests change settings by editing the saved records in place through
 * loadSingleFromCache, which the helper then reads. The pick check returns a map of message lists
 * under the keys warnResult, strongControlResult and errorMsgResult.
 */
package kd.mmc.prop.business.helper;

import static kd.mmc.prop.example.PropHelperExample.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.prop.example.PropHelperExample;

class PropMftOrderReportHelperTest {

    private DynamicObject row;

    @BeforeEach
    void saveRecords() {
        PropHelperExample.saveRecords();
        row = PropHelperExample.reportRow();
    }

    /**
     * Index 0 is entry 3001, the one picked short; indexes 1 and 2 are entries 3002 and 3003 of
     * group G1.
     */
    private static DynamicObject stockEntry(int index) {
        return BusinessDataServiceHelper.loadSingleFromCache(2001L, "prop_mftstock").getDynamicObjectCollection("stockentry").get(index);
    }

    /**
     * The change is made on the cached record that TransactionTypeQueryHelper returns by id, so
     * the next check sees it.
     */
    private static void setTransactionType(String property, Object value) {
        BusinessDataServiceHelper.loadSingleFromCache(PropHelperExample.TRANSACTION_TYPE_ID, "mpdm_transactiontype").set(property, value);
    }

    @Test
    void reportPickCheckFilesEntryAndGroupShortfalls() {
        Map<String, List<String>> result = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row);
        List<String> warn = result.get("warnResult");
        // There are two warnings. Entry M3001 needs 67 but has 48 picked against a cumulative 30.
        // Group G1 has 25 sets picked against 30.
        assertEquals(2, warn.size());
        assertTrue(warn.stream().anyMatch(m -> m.contains("“P001”") && m.contains("累计汇报数量“30”") && m.contains("“M3001”")
                && m.contains("应领用“67”，实际领用“48”")), warn.toString());
        assertTrue(warn.stream().anyMatch(m -> m.contains("“RP01(Plan)/G1”") && m.contains("实际领用套数“25”")), warn.toString());
        assertEquals(Collections.emptyList(), result.get("strongControlResult"));
    }

    @Test
    void controlTypeRoutesMessages() {
        // Control "B" moves the same two messages to strongControlResult, and "C" gives no
        // messages at all.
        setTransactionType("reportcontrol", "B");
        Map<String, List<String>> strong = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row);
        assertEquals(2, strong.get("strongControlResult").size());
        assertTrue(strong.get("warnResult").isEmpty());
        setTransactionType("reportcontrol", "C");
        Map<String, List<String>> none = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row);
        assertTrue(none.get("warnResult").isEmpty() && none.get("strongControlResult").isEmpty());
    }

    @Test
    void requirementAndGroupRules() {
        // With qtytype "B", entry 3001's requirement is its demandqty of 210, not scaled by the
        // reported quantity, and it is still above the 48 picked.
        fill(stockEntry(0), "qtytype", "B");
        // (40 + 20) x 100 / 200 = 30 sets, matching the 30 reported, so the group no longer warns
        // and only the 3001 warning is left.
        fill(stockEntry(2), "actissueqty", new BigDecimal(20));
        List<String> warn = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row).get("warnResult");
        assertEquals(1, warn.size());
        assertTrue(warn.get(0).contains("应领用“210”"), warn.toString());
    }

    @Test
    void controlRangesLeaveOutEntries() {
        // Each case is a range code, a field and a value that takes entry 3001 out of the check,
        // leaving only the RP01 group warning. Range "A" drops non-backflush and bulk entries, "B"
        // drops non-key parts, and "C" drops issue mode "C" and bulk entries.
        Object[][] cases = {{"A", "isbackflush", "B"}, {"A", "isbulkmaterial", true}, {"B", "iskeypart", false},
            {"C", "issuemode", "C"}, {"C", "isbulkmaterial", true}};
        for (Object[] c : cases) {
            // This call rebuilds both the saved records and the row, so the change from one case
            // does not carry into the next.
            saveRecords();
            setTransactionType("reportcontrolrang", c[0]);
            fill(stockEntry(0), (String) c[1], c[2]);
            List<String> warn = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row).get("warnResult");
            assertEquals(1, warn.size(), Arrays.toString(c));
            assertTrue(warn.get(0).contains("RP01"), Arrays.toString(c));
        }
        saveRecords();
        setTransactionType("reportcontrolrang", "C");
        // Range "C" does not filter on backflush or key part, so entry 3001 is still checked and
        // both warnings come back.
        fill(stockEntry(0), "isbackflush", "B", "iskeypart", false);
        assertEquals(2, PropMftOrderReportHelper.checkCompleteMaterialRequisition(row).get("warnResult").size());
    }

    @Test
    void rowsOutsideTheCheckPassWithEmptyLists() {
        // These are five ways a row falls outside the check: no material, no order entry id, the
        // pick check turned off, material type "D", or stock not linked to the order entry.
        Runnable[] changes = {() -> row.set("material", null), () -> row.set("mftentryid", 0L),
            () -> setTransactionType("isreportpick", false), () -> row.set("matertype", "D"),
            () -> BusinessDataServiceHelper.loadSingleFromCache(2001L, "prop_mftstock").set("orderentryid", 0L)};
        for (Runnable change : changes) {
            saveRecords();
            change.run();
            Map<String, List<String>> result = PropMftOrderReportHelper.checkCompleteMaterialRequisition(row);
            assertEquals(new HashSet<>(Arrays.asList("warnResult", "strongControlResult", "errorMsgResult")), result.keySet());
            assertTrue(result.values().stream().allMatch(List::isEmpty));
        }
    }

    @Test
    void convertsIdSet() {
        assertEquals(new HashSet<>(Arrays.asList("1", "2")),
                PropMftOrderReportHelper.convertLongToStringSet(new HashSet<>(Arrays.asList(1L, 2L))));
    }

    @Test
    void activityFormulaRunsOnTheRowAlone() throws Exception {
        // The result is 4 x 1.5 = 6. The asserts that follow show the bill still has both of its
        // summary entries and the summary entry both of its rows, so the row's own bill is not
        // trimmed.
        assertEquals(0, new BigDecimal("6").compareTo(PropMftOrderReportHelper.runFormula(row, PropHelperExample.processActivity())));
        DynamicObject bill = (DynamicObject) ((DynamicObject) row.getParent()).getParent();
        assertEquals(2, bill.getDynamicObjectCollection("sumentry").size());
        assertEquals(2, ((DynamicObject) row.getParent()).getDynamicObjectCollection("subentryentity").size());
    }

    @Test
    void activityFormulaResultsAndFailures() throws Exception {
        DynamicObject formula = BusinessDataServiceHelper.loadSingleFromCache(701L, "mpdm_processformula");
        DynamicObject activity = PropHelperExample.processActivity();
        formula.set("formula", "2 + 3");
        assertEquals(new BigDecimal(5), PropMftOrderReportHelper.runFormula(row, activity));
        // A JEXL list literal whose first element is baseqty yields 4.
        formula.set("formula", "[prop_mftorderreport.sumentry[0].subentryentity[0].baseqty, 1, ...]");
        assertEquals(new BigDecimal(4), PropMftOrderReportHelper.runFormula(row, activity));
        // A blank formula gives zero, not an exception.
        formula.set("formula", " ");
        assertEquals(BigDecimal.ZERO, PropMftOrderReportHelper.runFormula(row, activity));
        // Both a division by zero and a formula that evaluates to null throw an exception whose
        // message contains the formula text.
        for (String failing : new String[] {"mpdm_processactivity.rate / 0", "null"}) {
            formula.set("formula", failing);
            Exception e = assertThrows(Exception.class, () -> PropMftOrderReportHelper.runFormula(row, activity));
            assertTrue(e.getMessage().contains(failing), e.getMessage());
        }
        // A formula reference whose id was never saved gives zero, and so does a missing
        // reference.
        row.set("actstandardformula", PropHelperExample.record("mpdm_processformula", "id", 799L));
        assertEquals(BigDecimal.ZERO, PropMftOrderReportHelper.runFormula(row, activity));
        row.set("actstandardformula", null);
        assertEquals(BigDecimal.ZERO, PropMftOrderReportHelper.runFormula(row, activity));
    }
}

/*
 * Runs WriteRepSubentryBOTPHelper.writeRepSubentry on process report bills against the operation
 * PropHelperExample saves, along with its runFormula for a single sub-entry row. Each test starts
 * from freshly saved records. The write adds one sub-entry row for each activity of the matched
 * operation entry that the bill does not already list by sourceid. Activity references and
 * formulas are shared with the written rows, not copied.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.prop.example.PropHelperExample;

class WriteRepSubentryBOTPHelperTest {

    @BeforeEach
    void saveRecords() {
        PropHelperExample.saveRecords();
    }

    /**
     * Every bill is written in a single call, and the rows of the first bill's first summary entry
     * are returned.
     */
    private static DynamicObjectCollection write(DynamicObject... bills) {
        ExtendedDataEntity[] entities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            entities[i] = new ExtendedDataEntity(bills[i]);
        }
        WriteRepSubentryBOTPHelper.writeRepSubentry(entities, PropHelperExample.OPERATION_ENTITY);
        return bills[0].getDynamicObjectCollection("sumentry").get(0).getDynamicObjectCollection("repsubentryentity");
    }

    /**
     * These are the saved activity rows of entry 8002, which the tests edit in place before
     * writing.
     */
    private static DynamicObjectCollection activities() {
        return BusinessDataServiceHelper.loadSingleFromCache(8001L, PropHelperExample.OPERATION_ENTITY)
                .getDynamicObjectCollection("oprentryentity").get(0).getDynamicObjectCollection("actsubentryentity");
    }

    @Test
    void fillsActivitiesNotYetReported() {
        DynamicObjectCollection rows = write(PropHelperExample.processReportBill());
        // The 9002 row stays at index 0, and the rows for 9001 and 9003 are appended after it.
        // Their seq values, 1 and 3, follow the activities' positions, not the order in which rows
        // were appended.
        assertEquals(3, rows.size());
        DynamicObject a = rows.get(1);
        DynamicObject c = rows.get(2);
        DynamicObject activityC = activities().get(2);
        assertEquals("9001", a.getString("sourceid"));
        assertEquals(1, a.get("seq"));
        // The asserts expect repactualqty 2 and 6 from actqty 1 and 3.
        assertEquals(0, new BigDecimal(2).compareTo(a.getBigDecimal("repactualqty")));
        assertEquals("9003", c.getString("sourceid"));
        assertEquals(3, c.get("seq"));
        assertEquals(0, new BigDecimal(6).compareTo(c.getBigDecimal("repactualqty")));
        assertSame(activityC.get("actactivity"), c.get("repactivity"));
        assertSame(activityC.getDynamicObject("actactivity").get("unit"), c.get("repactivityunit"));
        assertEquals("R9003", c.get("represources"));
        assertSame(activityC.get("actstandardformula1"), c.get("actstandardformula"));
        assertEquals("2026-12-01 08:00", c.get("repactualbegintime"));
        assertEquals("2026-12-01 17:00", c.get("repactualfinishtime"));
    }

    @Test
    void repeatCallsMissingActivityAndSeveralBills() {
        // An activity without actactivity is still written, and its repactivityunit stays null.
        activities().get(0).set("actactivity", null);
        DynamicObject first = PropHelperExample.processReportBill();
        DynamicObject second = PropHelperExample.processReportBill();
        write(first, second);
        // Writing the first bill again adds nothing, because every activity is now listed. The
        // second bill, written in the same call as the first, also gets three rows.
        DynamicObjectCollection rows = write(first);
        assertEquals(3, rows.size());
        assertNull(rows.get(1).get("repactivityunit"));
        assertEquals(3, second.getDynamicObjectCollection("sumentry").get(0).getDynamicObjectCollection("repsubentryentity").size());
    }

    @Test
    void standardFormulaRunsOnTheRowAlone() {
        DynamicObject bill = PropHelperExample.processReportBill();
        // The extra empty summary entry checks that sumentry[0].repsubentryentity[0] reads the
        // given row on its own: 7 x 2 = 14, and the bill keeps both summary entries and all three
        // rows.
        bill.getDynamicObjectCollection("sumentry").addNew();
        DynamicObjectCollection rows = write(bill);
        rows.get(1).set("repbaseqty", new BigDecimal(7));
        assertEquals(0, new BigDecimal(14).compareTo((BigDecimal) WriteRepSubentryBOTPHelper.runFormula(rows.get(1))));
        assertEquals(2, bill.getDynamicObjectCollection("sumentry").size());
        assertEquals(3, rows.size());
    }

    @Test
    void standardFormulaGivesNullWithoutAWorkingFormula() {
        DynamicObjectCollection rows = write(PropHelperExample.processReportBill());
        DynamicObject row = rows.get(1);
        // A blank formula, an unknown property or a missing reference gives null here, whereas
        // PropMftOrderReportHelper.runFormula gives zero for a blank formula.
        for (String text : new String[] {" ", "prop_processreportbill.sumentry[0].repsubentryentity[0].nothing * 2"}) {
            row.set("actstandardformula", PropHelperExample.record("mpdm_processformula", "formula", text));
            assertNull(WriteRepSubentryBOTPHelper.runFormula(row));
        }
        row.set("actstandardformula", null);
        assertNull(WriteRepSubentryBOTPHelper.runFormula(row));
    }
}

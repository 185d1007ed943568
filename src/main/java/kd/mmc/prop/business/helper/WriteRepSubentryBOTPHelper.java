/*
 * Fills in report sub-entries on each summary entry of the given bills from the activity
 * sub-entries of the matching operation entry in records loaded from the entity named by the
 * caller. Operation-entry ids are collected from every summary entry first, so one load call
 * serves all bills. Each activity sub-entry that has no report sub-entry with its id as sourceid
 * is copied into a new report sub-entry. The actual quantity of that new row comes from
 * runFormula, which evaluates the standard formula against a trimmed copy of the bill.
 */
package kd.mmc.prop.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.manuftech.utils.SFCCustFormulaFuntions;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.formula.platform.engine.RunFormulaException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.prop.common.utils.PropGetOpentryUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据工序对应的作业子分录，补全汇总分录下的汇报子分录，并通过标准公式计算实际数量
 */
public class WriteRepSubentryBOTPHelper {

    /**
     * Shared logger, used for the collected id set and for formula errors.
     */
    private static final Log logger = LogFactory.getLog(WriteRepSubentryBOTPHelper.class);

    /**
     * 为每个汇总分录补充尚未存在的汇报子分录
     */
    public static void writeRepSubentry(ExtendedDataEntity[] dataEntitys, String entity) {
        // 存放工序任务id
        Set<Long> oprEntryIds = new HashSet<>(16);
        // The first pass gathers the operation-entry id of every summary entry across all bills;
        // the Set drops ids shared by several summary entries.
        for (int i = 0; i < dataEntitys.length; i++) {
            DynamicObject obj = dataEntitys[i].getDataEntity();
            DynamicObjectCollection sumEntrys = obj.getDynamicObjectCollection("sumentry");
            for (DynamicObject entry : sumEntrys) {
                oprEntryIds.add(PropGetOpentryUtils.getOprentryId(entry));
            }
        }

        if (logger.isDebugEnabled()) {
            logger.info(oprEntryIds.toString());
        }
        // Only the properties listed in selectProperties are loaded, so any further activity
        // sub-entry field read below must be added to that string.
        QFilter filter = new QFilter("oprentryentity.id", "in", oprEntryIds);
        String selectProperties = "id,oprentryentity,actsubentryentity,actsubentryentity.actactivity,actsubentryentity.actresources,actsubentryentity.actstandardformula1,actsubentryentity.actqty,actsubentryentity.actplanbegintime,actsubentryentity.actplanfinishtime";
        DynamicObject[] manftech = BusinessDataServiceHelper.load(entity, selectProperties, new QFilter[] {filter});
        for (int i = 0; i < dataEntitys.length; i++) {
            ExtendedDataEntity dataEntity = dataEntitys[i];
            DynamicObject obj = dataEntity.getDataEntity();
            DynamicObjectCollection sumEntrys = obj.getDynamicObjectCollection("sumentry");
            for (DynamicObject entry : sumEntrys) {
                // For each summary entry, every loaded record's operation entries are scanned for
                // the one whose primary key string equals the summary entry's operation-entry id
                // string.
                for (DynamicObject object : manftech) {
                    DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("oprentryentity");
                    for (DynamicObject manftechEntry : dynamicObjectCollection) {
                        if (!manftechEntry.getPkValue().toString().equals(PropGetOpentryUtils.getOprentryIdStr(entry))) {
                            continue;
                        }
                        DynamicObjectCollection repSubentrys = entry.getDynamicObjectCollection("repsubentryentity");
                        DynamicObjectCollection actSubentrys = manftechEntry.getDynamicObjectCollection("actsubentryentity");
                        // Each activity sub-entry is matched against the existing report
                        // sub-entries by comparing its primary key string with their sourceid.
                        for (int index = 0; index < actSubentrys.size(); index++) {
                            // 判断是否已经有了, 有则不处理
                            boolean ishaveRepObj = false;
                            for (int j = 0; j < repSubentrys.size(); j++) {
                                if (actSubentrys.get(index).getPkValue().toString().equals(repSubentrys.get(j).getString("sourceid"))) {
                                    ishaveRepObj = true;
                                    break;
                                }
                            }
                            // 不存在则新增
                            if (!ishaveRepObj) {
                                // 拼数据
                                DynamicObject repSubentry = repSubentrys.addNew();
                                repSubentry.set("repactivity", actSubentrys.get(index).get("actactivity"));
                                // The unit is copied only when an activity is set, so an activity
                                // sub-entry without one leaves repactivityunit unset.
                                if (actSubentrys.get(index).getDynamicObject("actactivity") != null) {
                                    repSubentry.set("repactivityunit", actSubentrys.get(index).getDynamicObject("actactivity").get("unit"));
                                }
                                repSubentry.set("represources", actSubentrys.get(index).get("actresources"));
                                repSubentry.set("actstandardformula", actSubentrys.get(index).get("actstandardformula1"));
                                repSubentry.set("repbaseqty", actSubentrys.get(index).get("actqty"));
                                // The formula is run after the formula, resources, activity and
                                // base quantity fields are set, so it can read them from the
                                // cloned row.
                                try {
                                    // 计算
                                    repSubentry.set("repactualqty", runFormula(repSubentry));
                                } catch (Exception e) {
                                    logger.error(String.format("实际数量计算时出现异常 - 作业子分录 %s", actSubentrys.get(index).getPkValue()), e);
                                }

                                repSubentry.set("repactualbegintime", actSubentrys.get(index).get("actplanbegintime"));
                                repSubentry.set("repactualfinishtime", actSubentrys.get(index).get("actplanfinishtime"));
                                // Storing the activity sub-entry key here is what the check above
                                // matches on, so calling this again for the same bill adds nothing
                                // twice.
                                repSubentry.set("sourceid", actSubentrys.get(index).getPkValue().toString());
                                // seq follows the activity sub-entry position, not the report
                                // count: with activities A, B, C and only B already reported, A
                                // gets seq 1 and C gets seq 3.
                                repSubentry.set("seq", index + 1);
                            }
                        }
                        // After the matching operation entry is handled, the rest of that record's
                        // operation entries are skipped, but later loaded records are still
                        // scanned.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 运行公式
     * @param repentry 汇报子分录
     * @return 公式结果
     */
    public static Object runFormula(DynamicObject repentry) {
        // The result stays null when no formula is linked, when its text is blank, or when the
        // engine throws RunFormulaException.
        Object result = null;
        DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
        if (null != actstandardformula) {
            final String formulaStr = actstandardformula.getString("formula");
            if (StringUtils.isBlank(formulaStr))
                return null;
            Map<String, Object> varValueMap = new HashMap<>();
            // 克隆对象,链接上
            DynamicObjectCollection repentrys = new DynamicObjectCollection();
            // The summary entry and the bill are worked on as clones, so narrowing them below
            // leaves the real bill unchanged.
            DynamicObject sumentry = (DynamicObject)OrmUtils.clone((DynamicObject)repentry.getParent(), false, true);
            repentrys.add((DynamicObject)OrmUtils.clone(repentry, false, true));
            sumentry.set("repsubentryentity", repentrys);
            DynamicObject cloneProcessReport = (DynamicObject)OrmUtils.clone((IDataEntityBase)((DynamicObject)repentry.getParent()).getParent(), false, true);
            DynamicObjectCollection dynamicObjectCollection = cloneProcessReport.getDynamicObjectCollection("sumentry");
            // The cloned bill is cut down to this one summary entry holding only this report row:
            // a bill with three summary entries of four rows each is seen by the formula as one
            // entry with one row.
            dynamicObjectCollection.clear();
            dynamicObjectCollection.add(sumentry);
            // The formula reaches the trimmed bill under the variable name prop_processreportbill.
            varValueMap.put("prop_processreportbill", cloneProcessReport);

            try {
                // The custom functions are registered on every call, before the formula runs.
                FormulaEngine.registerFunctions(new SFCCustFormulaFuntions());
                result = FormulaEngine.runFormula(formulaStr, varValueMap);
            } catch (RunFormulaException exp) {
                // The failing formula and its variable map are logged, and null is returned.
                logger.error(String.format("公式计算时出现异常 - 参数1 %s  参数2 %s ", formulaStr, varValueMap.toString()), exp);
            }
        }
        return result;
    }

}

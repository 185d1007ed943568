/*
 * Checks whether a process work order report row may proceed, given how fully its component
 * materials have been picked, and evaluates activity formulas for report rows.
 * checkCompleteMaterialRequisition loads the order entry and its transaction type through
 * getOrderEntryInfo, then loads the stock entries of the same order entry. It filters those
 * entries with isContinue and computes picked and required quantities per entry. Entries are
 * grouped by replacement key, and shortfall messages are sorted into warning or strong-control
 * lists according to the transaction type's report control setting. runFormula is independent: it
 * builds a cloned, single-row report and hands it to the platform formula engine.
 */
package kd.mmc.prop.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.manuftech.utils.SFCCustFormulaFuntions;
import kd.bd.mpdm.common.mftorder.enums.PrecisionAccountEnum;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PropMftOrderReportHelper {
	
	/**
	 * Shared by runFormula for debug tracing and for error logging when a formula fails.
	 */
	private static Log logger = LogFactory.getLog(PropMftOrderReportHelper.class);
	
	/**
	 * Always returns a map with the keys warnResult, strongControlResult and errorMsgResult. On
	 * every early exit all three lists are empty, so callers can read the keys without null
	 * checks.
	 */
	public static Map<String, List<String>> checkCompleteMaterialRequisition(DynamicObject mftReptBillRow){
		Map<String, List<String>> resultMap = new HashMap<>(16);
		List<String> strongControlResult = new ArrayList<>(10);
		List<String> warnResult = new ArrayList<>(10);
		List<String> errorMsgResult = new ArrayList<>(10);
		
		if(null == mftReptBillRow || null == mftReptBillRow.getDynamicObject("material")) {
			resultMap.put("warnResult",warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
		}
		
		DynamicObject material = mftReptBillRow.getDynamicObject("material");
		Long mftEntryId= mftReptBillRow.getLong("mftentryid");
        // A row with no order entry link (null or 0) has nothing to compare against, so it passes
        // with empty results.
        if(mftEntryId==null||mftEntryId.equals(0L)){
            resultMap.put("warnResult",warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
        }

        // Supplies orderId, transactiontype, qty, reportqty and unit for the order entry, all
        // taken from the same query row.
        Map<String,Object> orderEntryMap = getOrderEntryInfo(mftEntryId);
        Long orderId = (Long)orderEntryMap.get("orderId");
        Set<String> manuidStrSet = new HashSet<>(1);
		manuidStrSet.add(String.valueOf(orderId));
		Set<String> manuEntryStrSet = new HashSet<>(1);
		manuEntryStrSet.add(String.valueOf(mftEntryId));
		// Asks the inventory service for the picked set count of replacement groups on this order
		// and entry. The returned map is later read with keys of the form mftEntryId + "_" +
		// groupKey, for example "1001_0123-G1".
		Map<String, BigDecimal> pickQtyMap = (Map<String, BigDecimal>)DispatchServiceHelper.invokeBizService("scmc", "im",
				"MdcSimulatePickPairsService", "simulatePickPairsWithOprKey",
				new Object[]{manuidStrSet, manuEntryStrSet, "9",new HashMap<>()});
        DynamicObject transactiontype = (DynamicObject)orderEntryMap.get("transactiontype");
        boolean isreportpick = transactiontype.getBoolean("isreportpick");
        // The check applies only when the transaction type enables report-time pick control and
        // the reported row's matertype is "C". Otherwise the row passes unchecked.
        if(!isreportpick) {
        	resultMap.put("warnResult",warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
        }
        String matertype = mftReptBillRow.getString("matertype");
        if(!StringUtils.equals("C", matertype)) {
        	resultMap.put("warnResult",warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
        }
        
        // Decides which stock entries are subject to the check; see isContinue.
        String reportcontrolrang = transactiontype.getString("reportcontrolrang");
        
        QFilter qf =new  QFilter("orderentryid","=",mftEntryId);
        // Loads only the stock-entry fields read by isContinue, calculatePickedQty,
        // calculateRequireQty, buildReplaceGroupKey and buildReplaceLabel, so any new field read
        // there must also be added to this list.
        DynamicObject mftStockDyn=BusinessDataServiceHelper.loadSingle("prop_mftstock","stockentry,stockentry.materialid,stockentry.isbackflush,stockentry.iskeypart,stockentry.issuemode,stockentry.isbulkmaterial,stockentry.lackraitioqty,stockentry.overissuecontrl,stockentry.actissueqty,stockentry.rejectedqty,stockentry.feedingqty,stockentry.demandqty,stockentry.fixscrap,stockentry.qtytype,stockentry.issinlowlimit,stockentry.replaceplan,stockentry.replaceplan.number,stockentry.replaceplan.name,stockentry.newreplacegroupid,stockentry.priority",new QFilter[]{ qf});
        // An order entry with no stock record has no components to check, so the row passes.
        if(mftStockDyn == null) {
        	resultMap.put("warnResult",warnResult);
			resultMap.put("strongControlResult", strongControlResult);
			resultMap.put("errorMsgResult", errorMsgResult);
			return resultMap;
        }
        DynamicObjectCollection mftStockEntrys = mftStockDyn.getDynamicObjectCollection("stockentry");
        
        // Entries that share a replace plan or replace group land in one list. Every other entry
        // gets its own single-item list keyed "entry_<id>".
        Map<String, List<Map<String, Object>>> groupedEntries = new HashMap<>(16);
        for(DynamicObject mftStockEntry : mftStockEntrys) {
        	if(isContinue(reportcontrolrang, mftStockEntry)) {
        		continue;
        	}
        	
        	BigDecimal pickedQty = calculatePickedQty(mftStockEntry);
        	BigDecimal requireQty =  calculateRequireQty(mftStockEntry, orderEntryMap, mftReptBillRow, errorMsgResult);
        	
        	String groupKey = buildReplaceGroupKey(mftStockEntry);
			Map<String, Object> entryData = new HashMap<>(8);
			entryData.put("pickedQty", pickedQty);
			entryData.put("requireQty", requireQty);
			entryData.put("mftStockEntry", mftStockEntry);
			entryData.put("priority", mftStockEntry.getLong("priority"));
			groupedEntries.computeIfAbsent(groupKey, k -> new ArrayList<>(4)).add(entryData);
        }
        
        // Cumulative reported quantity including this row: the order entry's reportqty plus the
        // row's completqty, e.g. 20 + 10 = 30.
        BigDecimal sumQty = calculateSumQty(orderEntryMap, mftReptBillRow);
        String productCode = getMaterialNumber(material);
        String productName = getMaterialName(material);
        // "A" routes shortfall messages to warnResult and "B" to strongControlResult. Any other
        // value produces no message at all.
        String controlType = transactiontype.getString("reportcontrol");
        for(Map.Entry<String, List<Map<String, Object>>> groupEntry : groupedEntries.entrySet()) {
        	String groupKey = groupEntry.getKey();
        	List<Map<String, Object>> entries = groupEntry.getValue();
        	
			// A replacement group is judged as a whole only when it really has several
			// alternatives. A replace-keyed group with a single entry falls through to the
			// per-entry comparison below.
			if(isReplaceKey(groupKey) && entries.size() > 1) {
				String compositeKey = mftEntryId + "_" + groupKey;
				BigDecimal pickQty = pickQtyMap.getOrDefault(compositeKey, BigDecimal.ZERO);
				// The group is short when the picked set count from the service is below the
				// cumulative reported quantity. A missing map key counts as zero picked, so an
				// unpicked group is always reported.
				if(pickQty.compareTo(sumQty) < 0) {
					// LinkedHashSet keeps entry order and drops identical labels, since
					// alternatives in one group usually carry the same plan and group id.
					Set<String> replaceLabels = new LinkedHashSet<>(4);
					for(Map<String, Object> ed : entries) {
						DynamicObject stock = (DynamicObject)ed.get("mftStockEntry");
						replaceLabels.add(buildReplaceLabel(stock));
					}
					String replaceLabel = String.join(", ", replaceLabels);
					String tipMessage = String.format(ResManager.loadKDString(
							"存在未完全领料的物料替代关系/替代号：汇报产品编码“%1$s”"
									+ " 产品名称“%2$s” 累计汇报数量“%3$s”，替代关系/替代号“%4$s” 基本单位应领用套数“%5$s”，基本单位实际领用套数“%6$s”。",
							"PropMftOrderReportHelper_1", "mmc-prop-common", new Object[0]) + "\n",
							productCode, productName,
							sumQty.stripTrailingZeros().toPlainString(), replaceLabel,
							sumQty.stripTrailingZeros().toPlainString(),
							pickQty.stripTrailingZeros().toPlainString());
					if(StringUtils.equals("A", controlType)) {
						warnResult.add(tipMessage);
					} else if(StringUtils.equals("B", controlType)) {
						strongControlResult.add(tipMessage);
					}
				}
			} else {
	        	for(Map<String, Object> ed : entries) {
	        		BigDecimal pickedQty = (BigDecimal)ed.get("pickedQty");
	        		BigDecimal requireQty = (BigDecimal)ed.get("requireQty");
	        		// Per-entry rule: a shortfall exists when picked quantity (issued − rejected +
	        		// fed) is below the quantity required for the cumulative reported output.
	        		if(pickedQty.compareTo(requireQty) < 0) {
	        			DynamicObject mftStockEntry = (DynamicObject)ed.get("mftStockEntry");
	        			DynamicObject mftStockMaterial = mftStockEntry.getDynamicObject("materialid");
	        			String materialCode = getMaterialNumber(mftStockMaterial);
	        			String materialName = getMaterialName(mftStockMaterial);
	        			String tipMessage = String.format(ResManager.loadKDString("存在未完全领料的物料：工单汇报产品编码“%1$s”"
	        					+ "产品名称“%2$s”累计汇报数量“%3$s”，物料编码“%4$s” 物料名称“%5$s”应领用“%6$s”，实际领用“%7$s”。",
	        					"PropMftOrderReportUtils_6", "mmc-prop-common", new Object[0]) + "\n",
	        					productCode,productName,sumQty.stripTrailingZeros().toPlainString(),
	        					materialCode,materialName,requireQty.stripTrailingZeros().toPlainString(),
	        					pickedQty.stripTrailingZeros().toPlainString());
	        			if(StringUtils.equals("A", controlType)) {
	        				warnResult.add(tipMessage);
	        			} else if(StringUtils.equals("B", controlType)) {
	        				strongControlResult.add(tipMessage);
	        			}
	        		}
	        	}
			}
        }
		
		resultMap.put("warnResult",warnResult);
		resultMap.put("strongControlResult", strongControlResult);
		resultMap.put("errorMsgResult", errorMsgResult);
		return resultMap;
	}
	
	/**
	 * Net picked quantity, e.g. actissueqty 50, rejectedqty 5, feedingqty 3 gives 50 − 5 + 3 = 48.
	 */
	private static BigDecimal calculatePickedQty(DynamicObject mftStockEntry) {
		BigDecimal actissueqty = mftStockEntry.getBigDecimal("actissueqty");
		BigDecimal rejectedqty = mftStockEntry.getBigDecimal("rejectedqty");
		BigDecimal feedingqty = mftStockEntry.getBigDecimal("feedingqty");
		return actissueqty.subtract(rejectedqty).add(feedingqty);
	}
	
	private static BigDecimal calculateSumQty(Map<String,Object> orderEntryMap, DynamicObject mftOrderRPTEntry) {
		BigDecimal reportqty = (BigDecimal) orderEntryMap.get("reportqty");
        BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");
        return reportqty.add(rptCompletqty);
	}
	
	/**
	 * Returns zero when the order quantity is zero, which avoids dividing by it, and also for any
	 * qtytype other than "A" or "B". Type "B" takes demandqty as a fixed amount. Type "A" prorates
	 * demand over cumulative reported output.
	 */
	private static BigDecimal calculateRequireQty(DynamicObject stockentry,Map<String,Object> orderEntryMap,DynamicObject mftOrderRPTEntry,List<String> errorMsgResult) {
		BigDecimal requireQty = BigDecimal.ZERO;
		BigDecimal qty = (BigDecimal) orderEntryMap.get("qty");
        // Defaults apply when the order entry has no unit: scale 2, rounding half up.
        int precision = 2;
        int precisionAccount = BigDecimal.ROUND_HALF_UP;
        DynamicObject unit = (DynamicObject)orderEntryMap.get("unit");
        if(null != unit) {
            precision = unit.getInt("precision");
            // The unit's precisionaccount string is parsed as an integer and mapped through
            // PrecisionAccountEnum. The resulting int is passed as the rounding mode to divide
            // below.
            precisionAccount = PrecisionAccountEnum.getEnumByVal(
            		Integer.parseInt(unit.getString("precisionaccount")));
        }
        if (qty.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal demandqty = stockentry.getBigDecimal("demandqty");
            String qtytype = stockentry.getString("qtytype");
            if (StringUtils.equals("B", qtytype)) {
                requireQty = demandqty;
            } else if (StringUtils.equals("A", qtytype)) {
                BigDecimal qualityB = BigDecimal.ZERO;
                BigDecimal reportqty = (BigDecimal)orderEntryMap.get("reportqty");
				BigDecimal rptCompletqty = mftOrderRPTEntry.getBigDecimal("completqty");
				qualityB = qualityB.add(reportqty).add(rptCompletqty);
                BigDecimal fixscrap = stockentry.getBigDecimal("fixscrap");
                if(fixscrap==null){
                    fixscrap = BigDecimal.ZERO;
                }
                BigDecimal issinlowlimit = stockentry.getBigDecimal("issinlowlimit");
				// issinlowlimit is a percentage turned into a fraction at scale 4, half-up, e.g. 5
				// becomes 0.0500. A null limit counts as 0.
				BigDecimal issinlowlimitPercent = (issinlowlimit==null ? BigDecimal.ZERO : issinlowlimit.divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP));
				// Worked example: reported 30, demandqty 210, fixscrap 10, limit 5%, qty 100 gives
				// 30 × 200 × 0.95 = 5700. Dividing by 100 at scale 2 gives 57.00, and adding back
				// the fixed scrap gives 67.00.
				qualityB = qualityB.multiply(demandqty.subtract(fixscrap)).multiply(BigDecimal.ONE.subtract(issinlowlimitPercent)).divide(qty, precision, precisionAccount).add(fixscrap);
                requireQty = qualityB;
            }
        }
		return requireQty;
	}
	
	/**
	 * Returns 0 when the row has no activity standard formula, when the formula record cannot be
	 * loaded, or when its text is blank. Any failure while evaluating is logged and rethrown as a
	 * plain Exception carrying the formula text and variables.
	 */
	public static BigDecimal runFormula(DynamicObject repentry, DynamicObject processactivity) throws Exception {
		BigDecimal ret = BigDecimal.ZERO;

		DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
		if (null == actstandardformula) {
			return ret;
		}

		actstandardformula = BusinessDataServiceHelper.loadSingleFromCache(actstandardformula.getPkValue(),
				"mpdm_processformula");
		if (actstandardformula == null) {
			return ret;
		}
		
		String formulaStr = actstandardformula.getString("formula");
		if (StringUtils.isNotBlank(formulaStr)) {
			Map<String, Object> varValues = new HashMap<>();
			// Builds a detached copy of the report whose sumentry collection holds only the cloned
			// parent sum entry. That sum entry's subentryentity holds only the cloned current row,
			// so the formula sees this row alone while the live report stays unchanged.
			DynamicObjectCollection repentrys = new DynamicObjectCollection();
			DynamicObject sumentry = (DynamicObject) OrmUtils.clone((DynamicObject) repentry.getParent(), false, true);
			repentrys.add((DynamicObject) OrmUtils.clone(repentry, false, true));
			sumentry.set("subentryentity", repentrys);
			DynamicObject cloneProcessReport = (DynamicObject) OrmUtils
					.clone((IDataEntityBase) ((DynamicObject) repentry.getParent()).getParent(), false, true);
			DynamicObjectCollection dynamicObjectCollection = cloneProcessReport.getDynamicObjectCollection("sumentry");
			dynamicObjectCollection.clear();
			dynamicObjectCollection.add(sumentry);
			varValues.put("prop_mftorderreport", cloneProcessReport);
			varValues.put("mpdm_processactivity", processactivity);
			try {
				// Registers the custom manufacturing functions before each evaluation, so formulas
				// can call them.
				FormulaEngine.registerFunctions(new SFCCustFormulaFuntions());
				if (logger.isDebugEnabled()) {
					logger.info(String.format("流程工单汇报单调用活动公式开始，参数formulaStr：%s;参数：varValues：%s;", formulaStr,
							varValues));
				}
				Object result = FormulaEngine.runFormula(formulaStr, varValues);
				String resultStr = null == result ? "null" : result.toString();
				if (logger.isDebugEnabled()) {
					logger.info(String.format("流程工单汇报单调用活动公式结束，返回结果result：%s;", resultStr));
				}
				// Converts the engine result to a BigDecimal. An Integer is converted directly,
				// and a list yields its first element cast to BigDecimal. Anything else is parsed
				// from its string form, e.g. a Double 1.5 becomes 1.5. A null result becomes the
				// text "null", which fails to parse and ends in the catch below.
				if (result instanceof BigDecimal) {
					ret = (BigDecimal) result;
				} else if (result instanceof Integer) {
					ret = new BigDecimal(Integer.parseInt(result.toString()));
				} else if (result instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					List<Object> list = (ArrayList<Object>) result;
					ret = (BigDecimal) list.get(0);
				} else {
					ret = new BigDecimal(String.valueOf(result));
				}
			} catch (Exception exp) {
				String errInfo = String.format(ResManager.loadKDString("公式计算时出现异常 - 参数1:%1$s,参数2:%2$s",
								"PropMftOrderReportUtils_5", "mmc-prop-common", new Object[0]), formulaStr,
						varValues.toString());
				logger.error(errInfo, exp);
				throw new Exception(errInfo, exp);
			}
		}
		return ret;
	}
	
	/**
	 * An order matching no row yields an empty map. If several rows match, each overwrites the
	 * previous values, so the last row wins.
	 */
	private static Map<String, Object> getOrderEntryInfo(Long mftEntryId){
		Map<String, Object> dataMap = new HashMap<>(16);
		
		QFilter qfilter = new QFilter("treeentryentity.id", "=", mftEntryId);

		try(DataSet ds = QueryServiceHelper.queryDataSet("mmc-PropMftOrderReportUtils-getTransactionType", "prop_mftorder",
				"id,transactiontype,treeentryentity.reportqty reportqty,treeentryentity.qty qty ,treeentryentity.unit unit",
				new QFilter[] { qfilter }, "");) {
			while(ds.hasNext()) {
				Row dsRow = ds.next();
				dataMap.put("orderId",dsRow.getLong("id"));
				Long transactiontype = dsRow.getLong("transactiontype");
				// The transaction type and unit come from cached loads rather than from the query,
				// giving full objects with fields such as isreportpick, reportcontrol,
				// reportcontrolrang and precision.
				dataMap.put("transactiontype", TransactionTypeQueryHelper.getDataCacheByID(transactiontype));
				dataMap.put("qty", dsRow.getBigDecimal("qty"));
				dataMap.put("reportqty", dsRow.getBigDecimal("reportqty"));
				dataMap.put("unit", BusinessDataServiceHelper.loadSingleFromCache(dsRow.getLong("unit"), "bd_measureunits"));
			}
		}
		
		return dataMap;
	}
	
	
	/**
	 * 获取物料编码
	 * 
	 * @param mateialmftInfo
	 * @return
	 */
	private static String getMaterialNumber(DynamicObject mateialmftInfo) {
		// Number and name come from the material's masterid record, not from the passed object
		// itself.
		DynamicObject material = mateialmftInfo.getDynamicObject("masterid");
		return material.getString("number");
	}

	/**
	 * 获取物料名称
	 * 
	 * @param mateialmftInfo
	 * @return
	 */
	private static String getMaterialName(DynamicObject mateialmftInfo) {
		DynamicObject material = mateialmftInfo.getDynamicObject("masterid");
		return material.getString("name");
	}

	/**
	 * Converts each id with String.valueOf, so equal ids collapse to one entry. The capacity is
	 * sized from the input set.
	 */
	public static Set<String> convertLongToStringSet(Set<Long> idSet) {
		Set<String> idStringSet = new HashSet<>(idSet.size());
		for (Long id : idSet) {
			idStringSet.add(String.valueOf(id));
		}
		return idStringSet;
	}
	
	/**
	 * Key format: "0" + plan id when a plan is set, then "-" + group id when a group id is set.
	 * For example, plan 123 with group "G1" gives "0123-G1", a group alone gives "0-G1", and
	 * neither gives "entry_<entry id>".
	 */
	private static String buildReplaceGroupKey(DynamicObject mftStockEntry) {
		DynamicObject replacePlan = mftStockEntry.getDynamicObject("replaceplan");
		long replacePlanId = replacePlan != null ? replacePlan.getLong("id") : 0L;
		String replaceGroupId = mftStockEntry.getString("newreplacegroupid");
		boolean hasReplacePlan = replacePlanId != 0;
		boolean hasReplaceGroupId = StringUtils.isNotEmpty(replaceGroupId);
		if(!hasReplacePlan && !hasReplaceGroupId) {
			return "entry_" + mftStockEntry.getLong("id");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		if(hasReplacePlan) {
			sb.append(replacePlanId);
		}
		if(hasReplaceGroupId) {
			sb.append("-").append(replaceGroupId);
		}
		return sb.toString();
	}

	/**
	 * Relies on buildReplaceGroupKey: replacement keys always start with "0", so only per-entry
	 * keys carry the "entry_" prefix.
	 */
	private static boolean isReplaceKey(String key) {
		return !key.startsWith("entry_");
	}

	/**
	 * Display text for a replacement group, e.g. plan number "RP01", name "Plan" and group "G1"
	 * give "RP01(Plan)/G1". With no plan the label is just "G1", and with nothing set it is empty.
	 */
	private static String buildReplaceLabel(DynamicObject mftStockEntry) {
		DynamicObject replacePlan = mftStockEntry.getDynamicObject("replaceplan");
		String replacePlanNumber = replacePlan != null ? replacePlan.getString("number") : "";
		String replacePlanName = replacePlan != null ? replacePlan.getString("name") : "";
		String replaceGroupId = mftStockEntry.getString("newreplacegroupid");
		StringBuilder label = new StringBuilder();
		if(StringUtils.isNotEmpty(replacePlanNumber)) {
			label.append(replacePlanNumber);
			if(StringUtils.isNotEmpty(replacePlanName)) {
				label.append("(").append(replacePlanName).append(")");
			}
		}
		if(StringUtils.isNotEmpty(replaceGroupId)) {
			if(label.length() > 0) {
				label.append("/");
			}
			label.append(replaceGroupId);
		}
		return label.toString();
	}

	/**
	 * Returns true when the entry is excluded from the check under the given range. Range "A"
	 * excludes entries whose isbackflush is not "A", bulk materials, and issue mode "C". Range "B"
	 * excludes non-key parts, bulk materials, and issue mode "C". Range "C" excludes only bulk
	 * materials and issue mode "C". Any other range value excludes nothing.
	 */
	private static boolean isContinue(String reportcontrolrang, DynamicObject mftStockEntry) {
		String isbackflush = mftStockEntry.getString("isbackflush");
		boolean isbulkmaterial = mftStockEntry.getBoolean("isbulkmaterial");
		String issuemode = mftStockEntry.getString("issuemode");
		boolean iskeypart = mftStockEntry.getBoolean("iskeypart");
		boolean isContinue = StringUtils.equals("A", reportcontrolrang) &&
				(!StringUtils.equals("A", isbackflush) || isbulkmaterial || StringUtils.equals("C", issuemode));
		if(!isContinue) {
			isContinue = StringUtils.equals("B", reportcontrolrang) &&
					(!iskeypart || isbulkmaterial || StringUtils.equals("C", issuemode));
			if(!isContinue) {
				isContinue = StringUtils.equals("C", reportcontrolrang) &&
	        				(isbulkmaterial || StringUtils.equals("C", issuemode));
			}
		}
		return isContinue;
	}

}

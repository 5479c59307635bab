/*
 * Stops processing for an organisation when the tax main data helper reports the bill-status error
 * code.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class NsrxxValidatorUtils {

    /**
     * Throws a KDBizException with the helper's message only when the result is non-empty and its
     * code matches TAXC_BILLSTATUS_CODE, ignoring case; otherwise it returns normally.
     */
    public static void nsrxxReviewed(Long orgId) {
        TaxResult<Boolean> taxcMainByOrgIdAndIsTaxpayer =
            TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(orgId);
        if (!ObjectUtils.isEmpty(taxcMainByOrgIdAndIsTaxpayer)
            && TaxcErrorCode.TAXC_BILLSTATUS_CODE.getCode()
            .equalsIgnoreCase(taxcMainByOrgIdAndIsTaxpayer.getCode())) {
            ErrorCode errorCode =
                new ErrorCode("nsrxxReviewed", taxcMainByOrgIdAndIsTaxpayer.getMessage());
            throw new KDBizException(errorCode);
        }
    }

}

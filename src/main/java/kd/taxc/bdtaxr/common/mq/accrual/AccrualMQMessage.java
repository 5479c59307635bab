/*
 * Serializable carrier for an accrual event. It holds an org id, tax system, area group and tax
 * type ids, an account set type string and the two dates skssqq and skssqz. AccrualMQSender fills
 * it from an entity and turns it into JSON. Every field is a boxed type, so an unset value stays
 * null rather than defaulting to zero.
 */
package kd.taxc.bdtaxr.common.mq.accrual;

import java.io.Serializable;
import java.util.Date;

public class AccrualMQMessage implements Serializable {
	
	/**
	 * Fixed serialization id; keep it unchanged so that Java-serialized instances stay readable
	 * across builds of this class.
	 */
	private static final long serialVersionUID = -5729703460917210041L;
	
	private Long orgid;
	
	private Long taxsystem;
	
	private Long taxareagroup;
	
	private Long taxtype;
	
	private String accountsettype;
	
	private Date skssqq;
	
	private Date skssqz;

	public Long getOrgid() {
		return orgid;
	}

	public void setOrgid(Long orgid) {
		this.orgid = orgid;
	}

	public Long getTaxsystem() {
		return taxsystem;
	}

	public void setTaxsystem(Long taxsystem) {
		this.taxsystem = taxsystem;
	}

	public Long getTaxareagroup() {
		return taxareagroup;
	}

	public void setTaxareagroup(Long taxareagroup) {
		this.taxareagroup = taxareagroup;
	}

	public Long getTaxtype() {
		return taxtype;
	}

	public void setTaxtype(Long taxtype) {
		this.taxtype = taxtype;
	}

	public String getAccountsettype() {
		return accountsettype;
	}

	public void setAccountsettype(String accountsettype) {
		this.accountsettype = accountsettype;
	}

	public Date getSkssqq() {
		return skssqq;
	}

	public void setSkssqq(Date skssqq) {
		this.skssqq = skssqq;
	}

	public Date getSkssqz() {
		return skssqz;
	}

	public void setSkssqz(Date skssqz) {
		this.skssqz = skssqz;
	}

}

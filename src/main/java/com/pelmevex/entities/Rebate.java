/*
 * Holds one rebate record as plain Serializable data: a code id, code and user id labelled higher,
 * the same three labelled consumer, plus a fee, a rebate range, an order id, a creation time and a
 * creator, each read and written only through its getter and setter.
 */
package com.pelmevex.entities;

import java.io.Serializable;

/**
 * 积分返利表数据实体
 * 
 */
public class Rebate implements Serializable {
	/**
	 * The id is boxed and no constructor sets it, so it stays null until setId is called.
	 */
	private Integer id;

	private String higherCodeId;

	private String higherCode;

	private String higherUserId;

	private String consumerCodeId;

	private String consumerCode;

	private String consumerUserId;

	/**
	 * Fee and rebateRange are boxed, so they may be null; callers that unbox them need to check
	 * first.
	 */
	private Double fee;

	private Integer rebateRange;

	private String orderId;

	/**
	 * The creation time is kept as a String, and nothing here checks its format.
	 */
	private String createTime;

	private String creator;

	public Rebate() {
		super();
	}

	
	/**
	 * Fills every field except id, in the order the fields are declared, storing each argument as
	 * given with no checks.
	 */
	public Rebate(String higherCodeId, String higherCode, String higherUserId,
			String consumerCodeId, String consumerCode, String consumerUserId,
			Double fee, Integer rebateRange, String orderId, String createTime,
			String creator) {
		super();
		this.higherCodeId = higherCodeId;
		this.higherCode = higherCode;
		this.higherUserId = higherUserId;
		this.consumerCodeId = consumerCodeId;
		this.consumerCode = consumerCode;
		this.consumerUserId = consumerUserId;
		this.fee = fee;
		this.rebateRange = rebateRange;
		this.orderId = orderId;
		this.createTime = createTime;
		this.creator = creator;
	}



	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHigherCodeId() {
		return higherCodeId;
	}

	public void setHigherCodeId(String higherCodeId) {
		this.higherCodeId = higherCodeId;
	}

	public String getHigherCode() {
		return higherCode;
	}

	public void setHigherCode(String higherCode) {
		this.higherCode = higherCode;
	}

	public String getHigherUserId() {
		return higherUserId;
	}

	public void setHigherUserId(String higherUserId) {
		this.higherUserId = higherUserId;
	}

	public String getConsumerCodeId() {
		return consumerCodeId;
	}

	public void setConsumerCodeId(String consumerCodeId) {
		this.consumerCodeId = consumerCodeId;
	}

	public String getConsumerCode() {
		return consumerCode;
	}

	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}

	public String getConsumerUserId() {
		return consumerUserId;
	}

	public void setConsumerUserId(String consumerUserId) {
		this.consumerUserId = consumerUserId;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public Integer getRebateRange() {
		return rebateRange;
	}

	public void setRebateRange(Integer rebateRange) {
		this.rebateRange = rebateRange;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

}

/*
 * Holds the rating of one order: order id, car and driver numbers, evaluation score, tags and
 * feedback text, all written into jsonParam by Gson.
 */
package net.dorlevik.etrip.http.bean.request;

public class EvaluateOrderRequest extends BaseRequest {
	private long orderId;
	private String carNo;
	private String driverNo;
	private int evaluation;
	/**
	 * evaluateTags is a single string, so several tags have to arrive here already combined.
	 */
	private String evaluateTags;
	private String feedBack;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

	public void setEvaluateTags(String evaluateTags) {
		this.evaluateTags = evaluateTags;
	}

	public void setFeedBack(String feedBack) {
		this.feedBack = feedBack;
	}
}

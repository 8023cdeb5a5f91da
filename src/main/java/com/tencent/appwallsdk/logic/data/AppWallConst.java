/*
 * Constant codes for report types and operation outcomes, grouped in nested interfaces.
 */
package com.tencent.appwallsdk.logic.data;

public interface AppWallConst {

	static interface ReportType {

		/**
		 * Nested interface fields are implicitly public static final.
		 */
		int Download = 1;
		int Install = 2;
	}
	
	static interface OperationResultState {
		
		int Succeed = 1;
		int Failed = 2;
	}

}

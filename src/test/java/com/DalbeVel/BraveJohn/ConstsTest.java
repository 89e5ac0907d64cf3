/*
 * Checks that Consts' billing enums turn integer codes into constants: 2 and 3 give REFUNDED and
 * CANCELED, and 4 gives RESULT_ITEM_UNAVAILABLE, while the out-of-range codes -1 and 7 fall back
 * to CANCELED and RESULT_ERROR.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstsTest {
	@Test
	public void billingCodesComeFromOrdinalsAndOutOfRangeOnesFail() {
		assertEquals(Consts.PurchaseState.REFUNDED, Consts.PurchaseState.valueOf(2));
		assertEquals(Consts.PurchaseState.CANCELED, Consts.PurchaseState.valueOf(3));
		assertEquals(Consts.PurchaseState.CANCELED, Consts.PurchaseState.valueOf(-1));
		assertEquals(Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE, Consts.ResponseCode.valueOf(4));
		assertEquals(Consts.ResponseCode.RESULT_ERROR, Consts.ResponseCode.valueOf(7));
	}
}
